/*
 * Lists string options passed in the intent as a single-choice screen and reports the chosen one
 * through a static callback. onCreate reads the extras "title", "index", "tip", "identify" and
 * "dataArr". setupSubviews then wires the adapter, which calls back into createHolder and
 * updateHolder to build and fill each row from mDataList and mDataSource. Tapping an option hands
 * its position and the identify string to the callback registered with setInterface, then closes
 * the screen. The callback must be set before the tap; the field is static and shared by all
 * instances.
 */
package com.garretro.roadgid.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garretro.roadgid.R;
import com.garretro.roadgid.adapter.lusetting.LuCheckItemViewHolde;
import com.garretro.roadgid.adapter.lusetting.LuSettingAdapter;
import com.garretro.roadgid.adapter.lusetting.LuSettingItem;
import com.garretro.roadgid.util.ScreenUtil;
import com.garretro.roadgid.util.Utils;
import com.garretro.roadgid.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuOptionSetActivity extends BaseActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    public static int            LuOptionSetActivityOKResult = 10010;
    private Context              m_context                   = null;
    private String               TAG                         = "LuOptionSetActivity";
    private LuSettingAdapter     mListAdapter                = null;
    private ListView             mListView                   = null;
    private List<LuSettingItem>  mDataList                   = new ArrayList<LuSettingItem>();
    private Map<String, String>  mTitleMap                   = new HashMap<String, String>();
    private TitleBarView         titleBar;
    private int                  mIndex                      = 0;
    private String               mTipString                  = null;
    private String               mIdentify                   = null;
    private ArrayList<String>    mDataSource                 = new ArrayList<String>();
    /**
     * Static, so it outlives this activity and is shared by every instance until replaced.
     */
    public static                LuOptionSetActivityCallback mInterface=null;
    public static void setInterface(LuOptionSetActivityCallback aInterface){
    	mInterface = aInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.translucentStatusBar(this, true);
        setContentView(R.layout.activity_lu_root_setting);
        m_context = this;
        Bundle bundle = this.getIntent().getExtras();
        String title = bundle.getString("title");
        mIndex = bundle.getInt("index");
        mTipString = bundle.getString("tip");
        mIdentify = bundle.getString("identify");
        mDataSource = bundle.getStringArrayList("dataArr");
        initTitleBar();
        // Runs after initTitleBar, so the "title" extra replaces the default setting title set
        // there.
        titleBar.setTitleTextStr(title);
        setupSubviews();
    }

    public void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBar.setTitleText(R.string.main_menu_setting);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(m_context);
			titleBar.setTitleTopMaging(statusBarHeight);
        }

        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void setupSubviews() {
        mListView = findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });
        this.initTitleMap();
        reloadData();
    }

    public void reloadData() {
        mDataList.clear();

        for(int i=0;i<mDataSource.size();i++){
        	// Options come first, with cell type 9 and their index as text. Every option but the
        	// last gets a bottom line, so three options give lines on rows 0 and 1 only.
        	mDataList.add(new LuSettingItem(9,Integer.valueOf(i).toString(),i < (mDataSource.size()-1)));
        }
        // A non-empty tip appends one row of type 10 after the options.
        if (null != mTipString && 0 < mTipString.length()) {
            mDataList.add(new LuSettingItem(10, "tip"));
        }
        mListAdapter.setDataList(mDataList);
    }

    @Override
    public Object createHolder(int position, View itemView) {
        // Only option rows get a holder. The tip row gets null, which updateHolder skips.
        if (mDataList.get(position).celltype == 9) {
            return new LuCheckItemViewHolde(itemView);
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (null == holder) {
            return;
        }
        LuSettingItem item = mDataList.get(position);
        if (null == item) {
            return;
        }
        // Row positions match indices in mDataSource because options are added first, so the cast
        // is made only for option rows. The row whose position equals the passed index is shown
        // checked.
        if(position< mDataSource.size()){
        	LuCheckItemViewHolde itemHolde = (LuCheckItemViewHolde) holder;
            itemHolde.titleTextView.setText(mDataSource.get(position));
            itemHolde.setChecked(position == mIndex);
            itemHolde.showBottomLine(item.bHasBottomLine);
        }
    }

    /**
     * A click on an option reports its position and closes the screen; a click on the tip row does
     * nothing.
     */
    public void itemClickedAction(int index) {
    	
    	 LuSettingItem item = mDataList.get(index);
         if(null == item || item.celltype != 9){
             return;
         }
         // The callback's boolean result is ignored, and the screen closes whether or not a
         // callback is registered.
         if(null!=mInterface){
        	 mInterface.willChangeOption(index,mIdentify);
         }
         
    	finish();

    }

    public void initTitleMap() {

    }
    
    public interface LuOptionSetActivityCallback{
    	/**
    	 * aValue is the list position, which equals the option's index in dataArr.
    	 */
    	public boolean willChangeOption(int aValue,String aIdentify);
    	
    }
}
