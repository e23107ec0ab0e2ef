package x1.Studio.Xml;

import com.garretro.roadgid.vo.FileInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Title       :   SaxDocument</p>
 * <p>Description :   Xml文档处理</p>
 */
class SaxDocument extends DefaultHandler {

	/**
	 * This holds the names of the elements that are still open, so characters() can tell which
	 * element its text belongs to.
	 */
	private Stack<String> stack = new Stack<String>();
	StringBuffer sb = new StringBuffer();

	private List<FileInfo> files = null;
	private FileInfo file = null;
	private String preTag = null;

	private String name; // 名称
	private String path; // 路径
	private String time; // 时间
	private String size; // 尺寸
	private boolean isMovie;

 	/**
     * 	解析xml并返回其中的文件集合
     */
    public List<FileInfo> getFiles(String xml,SaxDocument saxDocument,boolean isMovie) throws Exception{
		//1.创建SAX解析器
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// This sets the flag on this object, but parse events go to saxDocument, which may be a
		// different handler.
		this.isMovie=isMovie;
		SAXParser saxParser = spf.newSAXParser();
		// 禁止加载外部实体
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities" };
		for (String feature : features) {
			try {
				saxParser.getXMLReader().setFeature(feature, false);
			} catch (SAXException e) {
				// 解析器不支持该特性时忽略
			}
		}
		//2.通过Sax方式解析xml,需要提供事件处理器DefaultHandler
		StringReader ir = new StringReader(xml);
		// Results are read from saxDocument, so this call gives nothing useful unless the handler
		// passed in is the one whose files are wanted.
		saxParser.parse(new InputSource(ir), saxDocument);
		//3. DefaultHandler内部方法做了事件的处理,所以这里直接返回处理结果
		return saxDocument.getFiles();
    }

    public List<FileInfo> getFiles() {
    	return files;
    }

    public  void startDocument() throws SAXException {
    	// The list is replaced at the start of every document, so each parse starts empty.
    	files = new ArrayList<FileInfo>();
    }
    
    /**
     * @param uri     命名空间
     * @param localName    不带前缀的标签名称
     * @param qName    带前缀的标签名称
     * @param attributes    标签属性的集合
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        stack.push(qName);
        sb.setLength(0);
        if ("File".equals(qName)) {
        	// Each entry starts empty, so a field it leaves out is not the previous file's.
        	name = path = size = time = null;
        }
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text between elements still peeks at the innermost open element, so whitespace after a
        // field can overwrite that field.
        String content = stack.peek();
        // characters() can be called more than once for one element, so its pieces are joined in
        // sb, which each start tag empties.
        sb.append(ch, start, length);
        if("NAME".equals(content)){
        	name = sb.toString();
        }else if("FPATH".equals(content)){
        	path = sb.toString();
        }else if("SIZE".equals(content)){
        	size = sb.toString();
        }else if("TIMECODE".equals(content)){
        	// Only TIMECODE is read into time; a TIME element is ignored.
        	time = sb.toString();
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        stack.pop();
        
        if ("File".equals(qName)) {
        	if(isMovie){
        		// Both branches add the same entry; a field the File leaves out is null.
        		files.add(new FileInfo(name, path, size, time));
        	}else{
        		files.add(new FileInfo(name, path, size, time));
        	}
        }
   }

}
