/*
 * Talks to one Wi-Fi device over a single TCP connection using framed commands, and turns the
 * replies into strings, menu parameter maps and upload results. Methods that send a frame hold
 * mLockObj, send, then wait on it. The TCPClient callbacks onDataReceived and onDeviceConnected
 * take the same lock, store what they parsed in shared fields and wake the waiters. init must run
 * before any sending call, because it creates the TCPClient. A file upload is a start frame and
 * then one 1024-byte package frame per chunk, and the device may ask for a resend at either step;
 * sendUploadFinished sends the end frame separately.
 */
package com.garretro.roadgid.wifidevice;

import com.garretro.roadgid.util.LuLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the TCPClient listener so that connection state and incoming frames come back into
 * this object's shared fields.
 */
public class LuWiFiDataCenter implements TCPClient.TCPClientListener {

    private static final String TAG = "LuWiFiDataCenter";
    
    /**
     * Holds the shared instance, which getInstance creates on its first call. The constructor is
     * public, so other instances can still be built directly.
     */
    private static LuWiFiDataCenter g_wifiDataCenter = null;

    private TCPClient mTcpClient = null;
    /**
     * Monitor shared by every sending method and every TCPClient callback. Waiters sleep on it and
     * callbacks notify it.
     */
    private Object mLockObj = new Object();
    
    /**
     * Default device host, read from the system property roadgid.address.wifi. init uses it
     * together with the port below.
     */
    public static String DEFAULTE_IP = System.getProperty("roadgid.address.wifi", "192.168.253.99");
    public static int DEFAULTE_port = 8080;
    
    /**
     * Result codes returned by the upload steps: 0 means the device accepted, -1 means no usable
     * reply arrived in time, and -2 means the device asked for a resend.
     */
    private final int LuUploadResult_ok = 0;
    private final int LuUploadResult_timeout = -1;
    private final int LuUploadResult_resend = -2;
    
    /**
     * Written by onDataReceived and read by the upload steps. Each step resets it to timeout
     * before sending, so any change means its own reply arrived.
     */
    private int mUploadRet = LuUploadResult_timeout;
    /**
     * Package id taken from the last 0x5102 resend request. uploadFile seeks back to this package.
     */
    private short mUploadResendPkgId = 0;
    private boolean isConnected = false;
    /**
     * Filled by the version reply and cleared by disconnect. It stays null if no version reply has
     * been parsed.
     */
    public  String strVersion = null;
    public String strVSSID = null;
    
    // 定义各种需要使用的 cmd 枚举值
    public static byte g_version = (byte) 0x88;
    public static short g_version_subtype = 0x2001;
    public static byte g_data_update = 0x11;
    public static byte g_firmware_update = 0x22;
    public static byte g_audio_update = 0x33;
    public static byte g_radar_update = 0x55;
    public static byte g_update_finished = 0x66;
    public static short g_data_update_start = (short) 0x5101;
    public static short g_data_update_doing = (short) 0x5102;
    public static short g_data_update_end = (short) 0x5103;

    public static byte g_set_menu = 0x01;
    public static byte g_get_menu = 0x02;
    public static byte g_get_devinfo = (byte) 0x99;

    // menu 各种参数的 subtype枚举值
    public static short g_get_menu_icon_level = (short) 0x1001;
    public static short g_get_menu_auto_highway = (short) 0x1002;
    public static short g_get_menu_kban_in_city = (short) 0x1003;
    public static short g_get_menu_radar_speed_limit = (short) 0x1004;
    public static short g_get_menu_gps_speed_limit = (short) 0x1005;
    public static short g_get_menu_osl = (short) 0x1006;
    public static short g_get_menu_over_speed = (short) 0x1007;
    public static short g_get_menu_over_speed_tip = (short) 0x1008;
    public static short g_get_menu_cat_but_line = (short) 0x1009;
    public static short g_get_menu_cat_red_light = (short) 0x100A;
    public static short g_get_menu_cat_camera10 = (short) 0x100B;
    public static short g_get_menu_cat_mobile_camera = (short) 0x100C;
    public static short g_get_menu_auto_mute = (short) 0x100D;

    /**
     * The get-all and reset subtypes share one value. The command byte tells them apart:
     * g_get_menu reads values, g_set_menu resets them.
     */
    public static short g_get_menu_all_value = (short) 0x100E;
    public static short g_reset_default = (short) 0x100E;

    public static short g_subtype_get_devinfo = (short) 0x3001;

    public static LuWiFiDataCenter getInstance()
    {
    	if (g_wifiDataCenter == null)
    	{
    		g_wifiDataCenter = new LuWiFiDataCenter();
    	}
    	return g_wifiDataCenter;
    }
    public LuWiFiDataCenter()
    {

    }
    
    /**
     * Creates the TCPClient with this object as its listener. connectDevice and the send methods
     * dereference mTcpClient, so they need this call first.
     */
    public void init()
    {
    	mTcpClient = new TCPClient("wifideviceid", DEFAULTE_IP, DEFAULTE_port, this);
    }
    
    private LuWiFiDataCenterListener mListener = null;
    public void setInterface(LuWiFiDataCenterListener listener)
    {
    	mListener = listener;
    }
    
    
    // 使用 TCPClient 连接设备，最多等待 3 秒连接结果，连接成功后再等待 5 秒
    public boolean connectDevice()
    {
    	LuLog.d(TAG, "try to connect wifi device");
    	isConnected = false;
    	// The lock is held across doConnect. onDeviceConnected needs the same monitor, so it can
    	// set isConnected only after wait releases it. Its notifyAll or the 3 s timeout ends the
    	// wait.
    	synchronized(mLockObj)
    	{
	    	mTcpClient.doConnect();
	    	try {
				mLockObj.wait(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	LuLog.d(TAG, "connect result " + isConnected);
    	if (isConnected == true)
    	{
	    	try {
				// After a successful connect, the call blocks a further 5 s before returning true.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	LuLog.d(TAG, "did sleep 5 second " + "after connected");
    	}
    	
    	return isConnected;
    }
    
    public void disconnect()
    {
    	LuLog.d(TAG, "will disconnect wifi device");
    	// Before init there is no client, so the method returns here and the cached fields keep
    	// their values.
    	if (mTcpClient == null)
    	{
    		return;
    	}
    	synchronized(mLockObj)
    	{
    		mTcpClient.closeTCPSocket();
    	}
    	// Drops the cached replies and resets the flags, so a later query cannot return values
    	// from an earlier session.
    	strVersion = null;
    	strVSSID = null;
    	mUploadRet = LuUploadResult_timeout;
    	isConnected = false;
    }
    
    // 封装一些基础操作
    public short bytesToShort(byte[] bytes) {
        // Reads the first two bytes as a big-endian short, so {0x51, 0x01} gives 0x5101. The input
        // needs at least two bytes.
        return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getShort();
    }

    public byte[] shortToBytes(short s) {
        return ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(s).array();
    }

    /**
     * Frame layout: "@@", the total length as 2 big-endian bytes, the cmd byte, the subtype as 2
     * bytes, the content from offset 7, an XOR checksum, then CR LF. The total is the content
     * length plus 10. With null content, one zero byte is sent, so a version query is 11 bytes
     * with its checksum at index 8.
     */
    public byte[] createCmd(byte cmd, short subtype, byte[] content) {
        short length = (short) ((content != null ? content.length : 1) + 1 + 1 + 1 + 2 + 2 + 1 + 2);
        byte[] buffer = new byte[length];
        buffer[0] = '@';
        buffer[1] = '@';
        byte[] lengthBuffer = shortToBytes(length);
        buffer[2] = lengthBuffer[0];
        buffer[3] = lengthBuffer[1];
        buffer[4] = cmd;
        byte[] subTypeBuffer = shortToBytes(subtype);
        buffer[5] = subTypeBuffer[0];
        buffer[6] = subTypeBuffer[1];
        if (content == null) {
            buffer[7] = 0;
        } else {
            System.arraycopy(content, 0, buffer, 7, content.length);
        }
        byte checksum = 0;
        // The checksum is the XOR of every byte before the checksum slot, header and length
        // included.
        for (int i = 0; i < length - 3; i++) {
            checksum = (byte) (checksum ^ buffer[i]);
        }
        buffer[length - 3] = checksum;
        buffer[length - 2] = '\r';
        buffer[length - 1] = '\n';
        return buffer;
    }

    public String getVersion()
    {
    	LuLog.d(TAG, "try to get device version");
    	synchronized(mLockObj)
    	{
    		byte[] cmd = createCmd(g_version, g_version_subtype, null);
    		mTcpClient.sendHexText(cmd);
    		try {
				// Any parsed frame ends this 1.5 s wait early. The result is whatever strVersion
				// holds at that moment, which is null if no version reply has arrived.
				mLockObj.wait(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	return strVersion;
    }

    public String getDeviceInfo()
    {
    	LuLog.d(TAG, "try to get device info");
    	synchronized(mLockObj)
    	{
    		byte[] cmd = createCmd(g_get_devinfo, g_subtype_get_devinfo, null);
    		mTcpClient.sendHexText(cmd);
    		try {
				mLockObj.wait(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupted wait returns an empty string rather than the last stored SSID.
				strVSSID = "";
			}
    	}
    	return strVSSID;
    }
    
    public boolean resetDefault()
    {
    	// The result is false only when the wait is interrupted. The device's reply does not
    	// change it.
    	boolean bRes = true;
    	synchronized(mLockObj)
    	{
    		byte[] content = new byte[1];
    		content[0] = (byte) 0xaa;
    		byte[] cmd = createCmd(g_set_menu, g_reset_default, content);
    		mTcpClient.sendHexText(cmd);
    		try {
				mLockObj.wait(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				bRes = false;
			}
    	}
    	return bRes;
    }
    
    public void setMenuParam(short param_subtype, byte value)
    {
    	synchronized(mLockObj)
    	{
    		byte[] content = new byte[1];
    		content[0] = value ;
    		byte[] cmd = createCmd(g_set_menu, param_subtype, content);
    		mTcpClient.sendHexText(cmd);
    		try {
				// A fixed wait of up to 1 s with no result check, so consecutive settings are
				// spaced by the reply or the timeout.
				mLockObj.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Does not wait. The values arrive later through onDataReceived as a didLoadAllParam callback.
     */
    public void getMenuValues()
    {
    	synchronized(mLockObj)
    	{
    		byte[] cmd = createCmd(g_get_menu, g_get_menu_all_value, null);
    		mTcpClient.sendHexText(cmd);
    	}
    }
    // 发送初始化命令
    public int startUploadContent(byte cmd, short pkgnum, byte[] data_fileid, byte crc32)
    {
        // Content layout: the package count (2 bytes), the 8-byte file id at offset 2, and the crc
        // byte at offset 10. A file id longer than 8 bytes makes the arraycopy throw.
        byte[] content = new byte[2 + 8 + 1];
        System.arraycopy(shortToBytes(pkgnum), 0, content, 0, 2);
        System.arraycopy(data_fileid, 0, content, 2, data_fileid.length);
        content[10] = crc32;

        // The reset happens before the lock is taken, so a reply parsed before this line cannot
        // count for the step.
        mUploadRet = LuUploadResult_timeout;
    	synchronized(mLockObj)
    	{
    		byte[] cmddata = createCmd(cmd, g_data_update_start, content);
    		mTcpClient.sendHexText(cmddata);
    		try {
				// Another frame wakes the wait too; only this step's reply ends it before 30 s.
				long end = System.currentTimeMillis() + 30 * 1000;
				while (mUploadRet == LuUploadResult_timeout && System.currentTimeMillis() < end)
					mLockObj.wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				e.printStackTrace();
				mUploadRet = LuUploadResult_timeout;
			}
    	}
    	return mUploadRet;      
    }

    public int uploadContent(byte cmd, short pkgnum, short pkgid, byte[] data)
    {
        // Content layout: the package count, then this package's id, then the data. A 1024-byte
        // chunk therefore gives 1028 content bytes and a 1038-byte frame.
        byte[] content = new byte[2 + 2 + data.length];
        System.arraycopy(shortToBytes(pkgnum), 0, content, 0, 2);
        System.arraycopy(shortToBytes(pkgid), 0, content, 2, 2);
        System.arraycopy(data, 0, content, 4, data.length);

        mUploadRet = LuUploadResult_timeout;
    	synchronized(mLockObj)
    	{
    		byte[] cmddata = createCmd(cmd, g_data_update_doing, content);
    		mTcpClient.sendHexText(cmddata);
    		try {
				// Another frame wakes the wait too; only this step's reply ends it before 30 s.
				long end = System.currentTimeMillis() + 30 * 1000;
				while (mUploadRet == LuUploadResult_timeout && System.currentTimeMillis() < end)
					mLockObj.wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				e.printStackTrace();
				mUploadRet = LuUploadResult_timeout;
			}
    	}	
    	return mUploadRet;
    }

    /**
     * Sends the end frame carrying only the crc byte, waits the same way as the other steps, and
     * returns ok, resend or timeout.
     */
    public int endUploadContent(byte cmd, byte crc32)
    {
    	mUploadRet = LuUploadResult_timeout;
        synchronized(mLockObj)
        {
        	byte[] content = new byte[1];
            content[0] = crc32;

            byte[] cmddata = createCmd(cmd, g_data_update_end, content);	
            mTcpClient.sendHexText(cmddata);
            try
            {
            	// Another frame wakes the wait too; only this step's reply ends it before 30 s.
            	long end = System.currentTimeMillis() + 30 * 1000;
            	while (mUploadRet == LuUploadResult_timeout && System.currentTimeMillis() < end)
            		mLockObj.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            catch(InterruptedException e)
            {
            	e.printStackTrace();
            	mUploadRet = LuUploadResult_timeout;
            }		
        }
        return mUploadRet;
    }

    
    /**
     * Returns 0 after every package is accepted, or -1 on a rejected name, a timeout or an I/O
     * error. The failed listener is told about timeouts and errors, but not about rejected names.
     */
    public int uploadFile(String filepath)
    {
    	LuLog.d(TAG, "will upload file " + filepath);
    	String path = filepath;
        // Trailing slashes are stripped first, so "/a/b//" becomes "/a/b" and the last path
        // segment is the file name.
        while (path.endsWith("/") == true)
        {
        	path = path.substring(0, path.length()-1);
        }
    	
        // A bare name without a directory part is rejected.
        if (path.contains("/") == false)
        {
        	return -1;
        }
        
        File file = new File(path);
        if (file.isDirectory())
        {
        	return -1;
        }

        String filename;
        String[] arrDir = path.split("/");
        filename = arrDir[arrDir.length - 1];

        if (filename.contains("_") == false)
        {
        	return -1;
        }

        // The name must hold exactly one '_'. The part before it selects the command type below,
        // and the part after it carries the file id, which starts with 8 digits.
        String[] arrFilename = filename.split("_");
        if (arrFilename.length != 2 || !arrFilename[1].matches("(?s)\\d{8}.*"))
        {
        	return -1;
        }

        String data_fileidStr = arrFilename[1];
        byte[] data_fileid = new byte[8];

        // Each of the first 8 characters after the '_' is a single decimal digit (checked above).
        // One digit becomes one id byte, so "12345678" gives {1,2,...,8}.
        for (int i = 0; i < 8; i++)
        {
            String charString = data_fileidStr.substring(i, i + 1);
            data_fileid[i] = (byte) Integer.valueOf(charString).intValue();
        }

        long fileSizeInBytes = file.length();
        // Rounds up to whole 1024-byte packages. For 2500 bytes, 2500/1024 is 2, 2048 is less than
        // 2500, so the count becomes 3. The value is cast to short.
        short maxPkgNum = (short) (fileSizeInBytes / 1024);
        if (maxPkgNum * 1024 < fileSizeInBytes)
        {
        	maxPkgNum++;
        }

        // A name whose prefix matches none of the four below still uploads as data.
        byte cmdType = g_data_update;

        if (filename.startsWith("data_"))
        {
        	cmdType = g_data_update;
        }
        else if (filename.startsWith("prog_"))
        {
        	cmdType = g_firmware_update;
        }
        else if (filename.startsWith("audio_"))
        {
        	cmdType = g_audio_update;
        }
        else if (filename.startsWith("radar_"))
        {
        	cmdType = g_radar_update;
        }
       
        byte crc32 = 0;      
        LuLog.d(TAG, "will start upload with pkgnum " + maxPkgNum + " pkgType " + cmdType);        
        int uploadRes = -1;
        
        // 发送 5101 指令
        uploadRes = startUploadContent(cmdType, maxPkgNum, data_fileid, crc32);
        // Repeats the start step, with the crc byte now 1, for as long as the device keeps
        // answering with the resend code.
        while (uploadRes == LuUploadResult_resend)
        {
        	LuLog.d(TAG, "重发 0x5101");
        	uploadRes = startUploadContent(cmdType, maxPkgNum, data_fileid, (byte)1);
        }
        
        if (uploadRes == LuUploadResult_timeout)
        {
        	LuLog.d(TAG, "upload failed...");
        	if (mListener != null)
        	{
        		mListener.wifiFirmwareUploadFailed("发送 0x5101 指令超时");
        	}
        	return -1;
        }
        
        if (mListener != null)
        {
        	// Reports zero progress once the start step is accepted and before any package is
        	// sent.
        	mListener.wifiFirmwareUploadProgress(0, fileSizeInBytes, false);
        }
        
        try
        {
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");	
			long currentSize = 0;
			byte[] data = new byte[1024];
			
			short index = 0;
			int readLen;
			// Each read fills up to 1024 bytes, but the whole buffer is always sent. On the last
			// partial package, the bytes past the read count are zeros.
			while ((readLen = randomAccessFile.read(data)) != -1)
			{				
				Arrays.fill(data, readLen, data.length, (byte) 0);
				uploadRes = uploadContent(cmdType, maxPkgNum, index, data);
				if (uploadRes == LuUploadResult_resend)
				{
					// 设备要求从指定包重发，回到该包位置重新读取
					LuLog.d(TAG, "重发 0x5102 pkgId = " + index + " resend pkgId = " + mUploadResendPkgId);
					// The device's requested id replaces the current index. Seeking to index*1024
					// makes the next read return that package; id 3 seeks to offset 3072.
					index = mUploadResendPkgId;
					randomAccessFile.seek(index * 1024);
					continue;
				}
				if (uploadRes == LuUploadResult_timeout)
				{
					LuLog.d(TAG, "upload failed...");
		        	if (mListener != null)
		        	{
		        		mListener.wifiFirmwareUploadFailed(String.format("发送 0x5102 pkgId %d 指令超时", index));
		        	}
		        	return -1;
				}
				LuLog.d(TAG, "did upload pkgid " + index + " pkgNum " + maxPkgNum);
				index++;
				
				// Progress grows by a full package even for the short last read, so a 2500-byte
				// file ends by reporting 3072.
				currentSize += 1024;
				if (mListener != null)
				{
					mListener.wifiFirmwareUploadProgress(currentSize, fileSizeInBytes, false);
				}
			} // end of while
			randomAccessFile.close();
		}
        catch(Exception e)
        {
			e.printStackTrace();
			if (mListener != null)
			{
				mListener.wifiFirmwareUploadFailed(e.toString());
			}
			return -1;
		}
        // Success is reported once every package is accepted. The 0x5103 end frame is not part of
        // this method.
        if (mListener != null)
        {
        	mListener.wifiFirmwareUploadSucceed();
        }
		return 0;
    }

    /**
     * Sends the finish frame with command g_update_finished. Like the start step, it resends with
     * crc byte 1 while the device asks, and returns 0 or -1.
     */
    public int sendUploadFinished()
    {
    	byte crc32 = 0;
        byte cmd = g_update_finished;    	

        int uploadRes = endUploadContent(cmd, crc32);
        while (uploadRes == LuUploadResult_resend)
        {
        	LuLog.d(TAG, "重发 0x5103");
        	uploadRes = endUploadContent(cmd, (byte)1);        	
        }

        if (uploadRes == LuUploadResult_timeout)
        {
        	LuLog.d(TAG, "upload failed...");
        	if (mListener != null)
        	{
        		mListener.wifiFirmwareUploadFailed("发送 0x5103 指令超时");
        	}
        	return -1;
        }
        return 0;	
    }
    
    // TCPClient 回调
    @Override
    public void onDataReceived(byte[] data) {
        // Runs on the TCPClient side under the same monitor, so it cannot interleave with a
        // send-and-wait block until that block's wait releases the lock.
        synchronized (mLockObj) {
            if (data == null) {
                return;
            }

            // parse data
            if (data.length < 7) {
                return;
            }

            // Only the leading "@@" and the CR before the last byte are checked here. The checksum
            // byte is not compared.
            if (!(data[0] == '@' && data[1] == '@' && data[data.length - 2] == '\r')) {
                return;
            }

            short length = ByteBuffer.wrap(data, 2, 2).order(ByteOrder.BIG_ENDIAN).getShort();
            byte wifitype = data[4];
            short subtype = ByteBuffer.wrap(data, 5, 2).order(ByteOrder.BIG_ENDIAN).getShort();
            // Inverts createCmd's total of content plus 10. A received length of 11 gives one
            // content byte starting at offset 7.
            int contentLength = length - 1 - 1 - 1 - 2 - 2 - 2 - 1;
            // Rejects lengths that are negative or would read past the received bytes.
            if (contentLength < 0 || contentLength > data.length - 7) {
                return;
            }
            byte[] contentByte = new byte[contentLength];
            System.arraycopy(data, 7, contentByte, 0, contentLength);

            LuLog.d(TAG, String.format("data lenth %d type 0x%x subtype 0x%x", length, wifitype, subtype));
            if (wifitype == g_version && subtype == g_version_subtype) {
            	try {
					strVersion = new String(contentByte, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					strVersion = null;
				}
            	LuLog.d(TAG, "is version cmd " + strVersion);
            } else if (wifitype == g_get_devinfo && subtype == g_subtype_get_devinfo) {
            	try {
					strVSSID = new String(contentByte, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					strVSSID = "";
				}
            	LuLog.d(TAG, "is devinfo cmd " + strVSSID);
            } else if (wifitype == g_get_menu && subtype == g_get_menu_all_value && contentByte.length >= 13) {
            	// 收到获取设置参数指令
            	Map<String, Integer> paramMap = new HashMap<String, Integer>();
            	// Each setting is a signed byte widened to int, so a raw 0xFF is stored as -1. The
            	// 13 settings are stored in fixed order.
            	paramMap.put(LuRTSPParamModel.g_wifi_icon_level, (int)contentByte[0]);
            	paramMap.put(LuRTSPParamModel.g_wifi_auto_highway, (int)contentByte[1]);
            	paramMap.put(LuRTSPParamModel.g_wifi_kban_in_city, (int)contentByte[2]);
            	paramMap.put(LuRTSPParamModel.g_wifi_radar_speed_limit, (int)contentByte[3]);
            	paramMap.put(LuRTSPParamModel.g_wifi_gps_speed_limit, (int)contentByte[4]);
            	paramMap.put(LuRTSPParamModel.g_wifi_osl, (int)contentByte[5]);
            	paramMap.put(LuRTSPParamModel.g_wifi_over_speed, (int)contentByte[6]);
            	paramMap.put(LuRTSPParamModel.g_wifi_over_speed_tip, (int)contentByte[7]);
            	paramMap.put(LuRTSPParamModel.g_wifi_cat_but_line, (int)contentByte[8]);
            	paramMap.put(LuRTSPParamModel.g_wifi_cat_red_light, (int)contentByte[9]);
            	paramMap.put(LuRTSPParamModel.g_wifi_cat_camera10, (int)contentByte[10]);
            	paramMap.put(LuRTSPParamModel.g_wifi_cat_mobile_camera, (int)contentByte[11]);
            	paramMap.put(LuRTSPParamModel.g_wifi_auto_mute, (int)contentByte[12]);
            	
            	if (mListener !=  null)
            	{
            		mListener.didLoadAllParam(paramMap);
            	}
            } else if (subtype == g_data_update_start && contentByte.length >= 3) {
                // Feedback other than 0 or 1 leaves the result at timeout, and the step waits out its 30 s.
                byte feedbackCode = contentByte[2];
                if (feedbackCode == 0x00) {
                    mUploadRet = LuUploadResult_ok;
                } else if (feedbackCode == 0x01) {
                    mUploadRet = LuUploadResult_resend;
                }
            } else if (subtype == g_data_update_doing && contentByte.length >= 3) {
                // In a resend reply, the first two content bytes name the package the device wants
                // again. uploadFile seeks to it.
                short pkgId = ByteBuffer.wrap(contentByte, 0, 2).order(ByteOrder.BIG_ENDIAN).getShort();
                byte feedbackCode = contentByte[2];
                if (feedbackCode == 0x00) {
                    mUploadRet = LuUploadResult_ok;
                } else if (feedbackCode == 0x01) {
                    mUploadRet = LuUploadResult_resend;
                    mUploadResendPkgId = pkgId;
                }
            } else if (subtype == g_data_update_end && contentByte.length >= 1) {
                // The end reply carries its feedback code in the first content byte, not the third
                // as the other steps do.
                byte feedbackCode = contentByte[0];
                if (feedbackCode == 0x00) {
                    mUploadRet = LuUploadResult_ok;
                } else if (feedbackCode == 0x01) {
                    mUploadRet = LuUploadResult_resend;
                }
            }
            
            // Every parsed frame wakes all waiters, matching or not. An upload step waits on for its
            // own reply; another waiting call may return early with whatever state the last frame left.
            mLockObj.notifyAll();
        }
    }
   
	@Override
	public void onDeviceConnected(boolean bSuccess) {
		synchronized (mLockObj) {
			// Wakes connectDevice with the outcome. A failed connect also ends its 3 s wait early.
			isConnected = bSuccess;
			mLockObj.notifyAll();
		}
	}

	@Override
	public void onDisconnect() {
		// A dropped connection clears the same state as an explicit disconnect.
		this.disconnect();
	}

	/**
	 * Callbacks for upload progress and outcome and for loaded menu values. Every progress call in
	 * this class passes false for the cancelled flag.
	 */
	public interface  LuWiFiDataCenterListener
	{
		public void wifiFirmwareUploadProgress(long currentSize, long totalSize, boolean isCacelled);
		public void wifiFirmwareUploadSucceed();
		public void wifiFirmwareUploadFailed(String error);
		public void didLoadAllParam(Map<String, Integer> paramMap);
	}

}
