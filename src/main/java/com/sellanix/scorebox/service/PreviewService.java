/*
 * Fetches and stores a text preview for one game. getPreviewXml reads a game-center XML document
 * on a background thread and follows the game, previews, mlb and url elements to an article id. It
 * then hands the article address to getPreview. getPreview does nothing if a Preview row already
 * exists for the stored game id; otherwise a second thread downloads the article page, gathers
 * headline and paragraph text with Jsoup and saves it as a Preview row. Both fields are static, so
 * the last constructor call sets the context and game id that every instance and every running
 * thread sees.
 */
package com.sellanix.scorebox.service;

import android.app.Activity;
import android.util.Log;

import com.sellanix.scorebox.model.Preview;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PreviewService {
    public static String TAG = "PreviewService";
    static Activity context;
    /**
     * getPreview reads this value when it looks up and saves rows. getPreviewXml's own gameId
     * parameter only builds the XML address, so the saved row carries this value instead.
     */
    static String gameId;

    public PreviewService(Activity _context, String _gameId){
        context = _context;
        gameId = _gameId;
    }

    public void getPreview(String _url){
        Preview preview = null;

        final String url_preview = _url;

        try{
            // An empty result makes get(0) throw. The empty catch swallows it and preview stays
            // null, which starts the download.
            List<Preview> listPrev = Preview.find(Preview.class, "game_id = ?", gameId);
            preview = listPrev.get(0);
        }catch(Exception e){

        }

        if(preview == null){
            // Runs off the calling thread, so getPreview returns before the page is read. Any
            // failure inside is only logged, and no row is saved.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL oracle = new URL(url_preview);

                        Log.i(TAG, "Get Preview");

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(oracle.openStream()));

                        String aux;
                        String html_string = "";

                        // readLine drops line terminators, so the page is joined into one string
                        // without line breaks before parsing. The stream is closed also when the
                        // read fails.
                        try {
                            while ((aux = in.readLine()) != null) {
                                html_string += aux;
                            }
                        } finally {
                            in.close();
                        }

                        org.jsoup.nodes.Document doc = Jsoup.parse(html_string);

                        Elements content = doc.getElementsByClass("bam-article");

                        String text = "";

                        // Each article block adds its first headline and then every paragraph, one
                        // per line. A block with no headline element makes get(0) throw, so
                        // nothing is saved for the game.
                        for( Element c : content){
                            Elements tContent = c.getElementsByClass("headline");
                            text += tContent.get(0).text() + "\n";
                            Elements p = c.getElementsByTag("p");
                            for( Element x : p){
                                text += x.text() + "\n";
                            }
                        }

                        Log.i(TAG, text);

                        Preview preview = new Preview();

                        preview.gameId = gameId;
                        preview.content = text;
                        preview.save();

                    }catch (Exception ex){
                        Log.e("error_line", TAG + " Error: line 99");
                    }
                }
            });

            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    public void getPreviewXml(final int year, final String date, final String gameId){
        Thread threadPost = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // date is read as positions 4 to 6 for the month and 6 to 8 for the day, so it
                    // needs at least eight characters. In gameId each slash and hyphen becomes an
                    // underscore, so a/b-c turns into a_b_c.
                    String urlStr = "http://mlb.mlb.com/gdcross/components/game/mlb/year_"+year+"/month_"
                            + date.substring(4,6)+"/day_"+date.substring(6,8)+"/gid_" + gameId.replace("/", "_").replace("-","_")+"/gamecenter.xml";
                    Calendar cal = Calendar.getInstance();

                    Log.i(TAG, cal.getTime().toString());

                    URL url = new URL(urlStr);
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // Do not resolve external entities from the remote document
                    db.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    InputSource is = new InputSource(url.openStream());
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();

                    NodeList gameNode = doc.getElementsByTagName("game");
                    NodeList previewNode = getNode(gameNode, "previews");
                    NodeList mlbNode = getNode(previewNode, "mlb");
                    // Each step keeps only the first element of the level before and searches all
                    // of its descendants.
                    NodeList urlNode = getNode(mlbNode, "url");

                    Node node = urlNode.item(0);
                    org.w3c.dom.Element element = (org.w3c.dom.Element)node;
                    String articleId = element.getAttribute("cid");

                    String previewUrl = "http://m.mlb.com/news/article/"+articleId;

                    // Runs on this worker thread, so the database lookup happens here and the page
                    // fetch starts a further thread.
                    getPreview(previewUrl);

                }catch (Exception ex){
                    Log.e("error_line", TAG + " Error: line 188");
                }
            }
        });

        threadPost.start();
    }

    /**
     * Returns every descendant with the given tag name under the first node in the list. An empty
     * list gives a null item, so the call throws a NullPointerException that the caller's catch
     * logs.
     */
    public NodeList getNode(NodeList node, String tag){
        Node cNode = node.item(0);
        org.w3c.dom.Element element = (org.w3c.dom.Element) cNode;

        return element.getElementsByTagName(tag);
    }
}
