/*
 * Builds a MediaWiki table of the codes in a JSON file and writes it to a text file. It loads the
 * file through CodeManager and writes one row per top-level entry (key, fa text, en text, desc or
 * -). It adds one row per direct child keyed parent,child, so deeper levels are left out. Returns
 * false after printing the stack trace if an IOException occurs.
 */
package tv.telvaza.tools.error;

import java.io.IOException;
import java.util.HashMap;

import tv.telvaza.tools.data.FileTools;

public class WikiExport {

    public static void main(String[] args) {
        export("shared_codes.json", "output.txt");
    }

    public static boolean export(String jsonFileAdd, String outputFile) {
        // The header has four cells, matching the four cells of each row, and every row ends with
        // a |- separator line.
        StringBuilder res = new StringBuilder("{| class=\"wikitable\" style=\"\"")
                .append(crlf).append("|کد||فارسی||انگلیسی||توضیح")
                .append(crlf).append("|-\n");
        try {
            CodeManager codeManager = new CodeManager(jsonFileAdd);
            CodesJson codesJson = codeManager.getCodesJson();
            HashMap<String, CodeJson> codes = codesJson.codes;
            for (String s : codes.keySet()) {
                res.append(addCode(s, codeManager, codesJson));
            }
            res.append("|}");
            FileTools.writeFileContentsFromString(outputFile, res.toString());
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static String addCode(String s, CodeManager codeManager, CodesJson codesJson) {
        StringBuilder res = new StringBuilder("");

        CodeJson cj = codesJson.codes.get(s);
        // A missing language appends the text null, as StringBuilder does for null.
        String fa = cj.locale.get("fa");
        String en = cj.locale.get("en");
        String desc = "-";
        if (cj.desc != null)
        desc = cj.desc;

        res.append("|").append(s).append("||").append(fa).append("||").append(en).append("||").append(desc).append(crlf);
        res.append("|-").append(crlf);

        if (cj.details != null)
        for (String deta : cj.details.keySet()) {
            CodeJson cj2 = cj.details.get(deta);
            String fa2 = cj2.locale.get("fa");
            String en2 = cj2.locale.get("en");
            String desc2 = cj2.desc;
            if (desc2 == null)
                desc2 = "-";
            res.append("|").append(s + "," + deta).append("||").append(fa2).append("||").append(en2).append("||").append(desc2).append(crlf);
            res.append("|-").append(crlf);
        }
        return res.toString();
    }

    private static String crlf = "\n";
}
