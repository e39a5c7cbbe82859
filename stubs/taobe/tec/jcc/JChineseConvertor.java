/*
 * Stand-in for the simplified/traditional Chinese converter library: s2t hands the text on to
 * opencc4j (com.github.houbb:opencc4j), Taiwan forms (the app converts for its Taiwan language setting).
 */
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhTwConverterUtil;

import java.io.IOException;

public class JChineseConvertor {

    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    /**
     * @throws IOException kept from the library's signature (it loaded its tables here); never thrown
     */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /**
     * Simplified to traditional Chinese as written in Taiwan; null stays null.
     */
    public String s2t(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return ZhTwConverterUtil.toTraditional(text);
    }
}
