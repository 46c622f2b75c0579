/*
 * Loads and shows the extra data for one match: lineups, recent and upcoming matches of both
 * teams, head-to-head rows and, for football, each team's form as W/D/L icons. onCreate chooses
 * the layout by sport, binds the views into fields and starts a DownloadTask through getInfo. That
 * task's onPostExecute either reports a code to ActivityIncidents.showError or stores the text and
 * calls populateView. populateView hands each section to GameInfoParser and turns the results into
 * rows with fillLists and form icons with fillImgList. Row checkboxes add or remove the match in
 * the MyGameDB provider through onClick, and tapping a match row opens a DemoPopupWindow whose
 * IncidentsDownloadTask fills it through the static dw.
 */
package com.rensarex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensarex.android.adapters.AdapterIncidents;
import com.rensarex.android.data.Game;
import com.rensarex.android.data.Incidents;
import com.rensarex.android.data.StandingsItem;
import com.rensarex.android.helpers.BetterPopupWindow;
import com.rensarex.android.helpers.GameInfoParser;
import com.rensarex.android.helpers.InternetCheck;
import com.rensarex.android.helpers.ParserIncident;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Shows extra data for the game in ActivityIncidents.game: lineups, last and next matches of both
 * teams, and head-to-head rows. Many fields are static so that the static IncidentsDownloadTask and
 * DemoPopupWindow can reach the current screen's context and popup.
 */
public class InfoGame extends Activity implements View.OnClickListener {
    /**
     * Gates the stack traces in the catch blocks; with false, caught exceptions are dropped
     * silently.
     */
    private static final boolean DEBUG = false;
    /**
     * Row containers that fillLists appends to; nothing in this class clears them, so each
     * populateView run adds its rows after any rows already there.
     */
    static LinearLayout last10Team1, last10Team2, h2hLayout;
    TextView last10Team1Text, last10Team2Text;
    static TextView next5homeText, next5awayText;
    static TextView lineups1List, lineups2List;
    static TextView lineupsTeam1, lineupsTeam2;
    static LinearLayout imageHomeLayout, imageAwayLayout, next5home, next5away;
    /**
     * The match being shown, taken from ActivityIncidents.game in onCreate; its sport name picks
     * the layout and its team names fill the titles.
     */
    Game game;
    /**
     * The incidents download of the latest popup; a new popup cancels the task held here before
     * replacing it.
     */
    static IncidentsDownloadTask incidentsDownload;
    static DemoPopupWindow dw;
    int id;
    /**
     * Set to this activity in onCreate and used by the static task and popup classes for the
     * provider, resources and network check; it points at the most recently created InfoGame.
     */
    static Context context;
    /**
     * Form strings for home (lt1g) and away (lt2g), assigned only through setLt1g and setLt2g;
     * populateView reads them after the download and draws them only for football.
     */
    private static String lt1g;
    private static String lt2g;
    /**
     * The pending, running or last detail download; getInfo checks it so that two downloads never
     * run at once.
     */
    DownloadTask download = null;
    LayoutInflater li;
    /**
     * Scratch list of parsed games: populateView assigns it before each fillLists call, which
     * reads it instead of taking a parameter.
     */
    ArrayList<Game> list;
    /**
     * Raw response body of DownloadTask, set in its onPostExecute just before populateView parses
     * it.
     */
    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The game comes from a static field of ActivityIncidents, so that screen must have set it
        // before this one starts; it must be non-null for the sport check below.
        game = ActivityIncidents.game;
        // Tennis uses its own layout; many lookups below are null-checked because a view may be
        // absent from the chosen layout.
        if (game.getSportName().equals("tennis"))
            setContentView(R.layout.game_info_tennis);
        else
            setContentView(R.layout.game_info);
        // The download uses the event ID held by ApplicationMain, not a field of game.
        id = ApplicationMain.getEvent();
        // context is set before getInfo so that the task's network check and later provider
        // queries use this activity.
        context = this;
        // The download starts before the views are bound, but its onPostExecute runs on the UI
        // thread and so can only run after onCreate returns, when every static view below has been
        // looked up.
        getInfo(id);

        lineupsTeam1 = (TextView) findViewById(R.id.lineups_team1);
        lineupsTeam2 = (TextView) findViewById(R.id.lineups_team2);

        TextView lineupsTitle = (TextView) findViewById(R.id.lineupsTitle);
        lineups1List = (TextView) findViewById(R.id.team1_list);
        lineups2List = (TextView) findViewById(R.id.team2_list);

        // For these four sports the lineup title, layout and both lists are hidden; populateView
        // still sets their text.
        if (game.getSportName().toLowerCase().equals("ice-hockey") || game.getSportName().toLowerCase().equals("volleyball")
                || game.getSportName().toLowerCase().equals("rugby") || game.getSportName().toLowerCase().equals("am-football")) {
            if (lineupsTitle != null)
                lineupsTitle.setVisibility(View.GONE);
            LinearLayout lineupsLayout = (LinearLayout) findViewById(R.id.lineupsLayout);
            if (lineupsLayout != null)
                lineupsLayout.setVisibility(View.GONE);
            if (lineups1List != null)
                lineups1List.setVisibility(View.GONE);
            if (lineups2List != null)
                lineups2List.setVisibility(View.GONE);
        }


        last10Team1Text = (TextView) findViewById(R.id.lasthometitle);
        last10Team2Text = (TextView) findViewById(R.id.lastawaytitle);
        next5homeText = (TextView) findViewById(R.id.nexthometitle);
        next5awayText = (TextView) findViewById(R.id.nextawaytitle);

        last10Team1 = (LinearLayout) findViewById(R.id.last10list_team1);
        last10Team2 = (LinearLayout) findViewById(R.id.last10list_team2);
        // Titles are built from the current game's team names, e.g. a home team named X gives
        // "Last matches of X".
        if (last10Team1Text != null)
            last10Team1Text.setText("Last matches of " + game.getHomeTeam());
        if (last10Team2Text != null)
            last10Team2Text.setText("Last matches of " + game.getAwayTeam());
        if (next5homeText != null)
            next5homeText.setText("Next matches of " + game.getHomeTeam());
        if (next5awayText != null)
            next5awayText.setText("Next matches of " + game.getAwayTeam());
        next5home = (LinearLayout) findViewById(R.id.next5home);
        next5away = (LinearLayout) findViewById(R.id.next5away);
        h2hLayout = (LinearLayout) findViewById(R.id.h2h);
        imageHomeLayout = (LinearLayout) findViewById(R.id.last10home_img);
        imageAwayLayout = (LinearLayout) findViewById(R.id.last10away_img);
        li = LayoutInflater.from(this);

        // This only starts a task when none is pending or running; the first task cannot reach
        // FINISHED while onCreate still holds the UI thread, so this call returns without starting
        // another one.
        getInfo(id);
        if (lineupsTitle != null)
            lineupsTitle.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
        TextView nextHomeTitle = (TextView) findViewById(R.id.nexthometitle);
        if (nextHomeTitle != null)
            nextHomeTitle.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
        TextView nextAwayTitle = (TextView) findViewById(R.id.nextawaytitle);
        if (nextAwayTitle != null)
            nextAwayTitle.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
        TextView lastHomeTitle = (TextView) findViewById(R.id.lasthometitle);
        if (lastHomeTitle != null)
            lastHomeTitle.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
        TextView lastAwayTitle = (TextView) findViewById(R.id.lastawaytitle);
        if (lastAwayTitle != null) {
            lastAwayTitle.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
        }
        TextView h2hTitle = (TextView) findViewById(R.id.h2htitle);
        if (h2hTitle != null)
            h2hTitle.setBackgroundColor(context.getResources().getColor(R.color.softBackground));

    }

    /**
     * Fills every section from text; it must run on the UI thread after text is set, because it
     * reads the shared list field and adds views directly. The selector passed to last10Parse
     * matches the container each result goes into: 1 and 2 the teams' last matches, 3
     * head-to-head, 4 and 5 the teams' next matches.
     */
    private void populateView() {
        //lineup
        if (lineupsTeam1 != null)
            lineupsTeam1.setText(game.getHomeTeam() + ":");
        if (lineupsTeam2 != null)
            lineupsTeam2.setText(game.getAwayTeam() + ":");
        // The same text is parsed twice, with 1 for the home lineup and 2 for the away lineup.
        if (lineups1List != null)
            lineups1List.setText(GameInfoParser.lineupsParse(context, text, 1));
        if (lineups2List != null)
            lineups2List.setText(GameInfoParser.lineupsParse(context, text, 2));

        // Each parse result replaces list and is consumed by the next fillLists call, so each
        // assignment and its call must stay paired in this order.
        list = GameInfoParser.last10Parse(text, 1);
        fillLists(last10Team1);
        list = GameInfoParser.last10Parse(text, 2);
        fillLists(last10Team2);
        list = GameInfoParser.last10Parse(text, 3);
        fillLists(h2hLayout);
        list = GameInfoParser.last10Parse(text, 4);
        fillLists(next5home);
        list = GameInfoParser.last10Parse(text, 5);
        fillLists(next5away);
        // Form icons are drawn only for football; the sport name is compared exactly here, unlike
        // the lower-cased check in onCreate.
        if (game.getSportName().equals("football")) {
            String[] listImg = null;
            // split("") cuts the form string into one-character pieces, e.g. "WDL" into W, D and
            // L, one icon each.
            if (lt1g != null)
                listImg = lt1g.split("");
            fillImgList(imageHomeLayout, listImg);
            // listImg is reset to null when there is no away form, so the home pieces are not
            // drawn a second time for the away team.
            if (lt2g != null)
                listImg = lt2g.split("");
            else
                listImg = null;
            fillImgList(imageAwayLayout, listImg);
        }
    }

    /**
     * Appends one inflated row per game in list to layout. A match row shows date, teams, scores
     * and a follow checkbox and opens the incidents popup on tap; a tournament row shows only the
     * country and stage as a bold header with no click handler. An empty list adds nothing.
     */
    private void fillLists(LinearLayout layout) {
        for (int i = 0; i < list.size(); i++) {
            final Game event = list.get(i);
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout tv = (LinearLayout) vi.inflate(R.layout.text_view, null);
            LinearLayout teamLL = (LinearLayout) tv.findViewById(R.id.team);
            LinearLayout scoreLL = (LinearLayout) tv.findViewById(R.id.score);
            TextView homeScore = (TextView) tv.findViewById(R.id.home_score);
            TextView awayScore = (TextView) tv.findViewById(R.id.away_score);
            TextView date = (TextView) tv.findViewById(R.id.date_row);
            TextView tour = (TextView) tv.findViewById(R.id.empty_row);
            TextView away = (TextView) tv.findViewById(R.id.away_row);
            TextView home = (TextView) tv.findViewById(R.id.home_row);

            // Each row runs its own provider query on the UI thread to learn whether this event is
            // already followed; a non-empty cursor means it is.
            String selection = "event_id = " + event.getEventID();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(MyGameDB.CONTENT_URI1, null, selection, null, null);

            CheckBox check = (CheckBox) tv.findViewById(R.id.check);
            // The tag carries the event ID to onClick, which builds its selection and inserted
            // value from it; the activity itself is the listener.
            check.setTag(event.getEventID());
            check.setOnClickListener(this);
            if (cursor.getCount() != 0)
                check.setChecked(true);
            else
                check.setChecked(false);
            cursor.close();

            // Every view is set visible or gone on each row, so the result does not depend on the
            // layout's defaults.
            if (!event.isTournament()) {
                if (teamLL != null)
                    teamLL.setVisibility(View.VISIBLE);
                if (scoreLL != null)
                    scoreLL.setVisibility(View.VISIBLE);
                tv.setBackgroundColor(context.getResources().getColor(R.color.item_list_background));
                date.setVisibility(View.VISIBLE);
                tour.setVisibility(View.VISIBLE);
                check.setVisibility(View.VISIBLE);
                homeScore.setVisibility(View.VISIBLE);
                awayScore.setVisibility(View.VISIBLE);
                away.setVisibility(View.VISIBLE);
                home.setVisibility(View.VISIBLE);
                tour.setVisibility(View.GONE);
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy");
                // getStartDate is in seconds; the L suffix makes the product a long in
                // milliseconds before SimpleDateFormat formats it as day.month.two-digit year in
                // the device's time zone.
                date.setText("" + df.format(event.getStartDate() * 1000L));
                // Only the winning side is bolded, e.g. 2-1 bolds the home team and score, while a
                // draw such as 1-1 bolds neither.
                if (event.getAwayScore() > event.getHomeScore()) {
                    away.setTypeface(null, Typeface.BOLD);
                    awayScore.setTypeface(null, Typeface.BOLD);
                } else if (event.getAwayScore() < event.getHomeScore()) {
                    home.setTypeface(null, Typeface.BOLD);
                    homeScore.setTypeface(null, Typeface.BOLD);
                }
                away.setText(event.getAwayTeam());
                home.setText(event.getHomeTeam());
                // A score of -1 on either side leaves both score views blank.
                if (!(event.getHomeScore() == -1) && !(event.getAwayScore() == -1)) {
                    homeScore.setText("" + event.getHomeScore());
                    awayScore.setText("" + event.getAwayScore());
                }
                // The popup titles join team and score, e.g. home team X with 2 gives "X - 2",
                // while a -1 score gives "X - ".
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The popup is kept in the static dw so that IncidentsDownloadTask can fill it
                        // when its download finishes.
                        dw = new DemoPopupWindow(v, event.getEventID(), "" + event.getHomeTeam() + " - " + (event.getHomeScore() == -1 ? "" : event.getHomeScore()), "" + event.getAwayTeam() + " - " + (event.getAwayScore() == -1 ? "" : event.getAwayScore()));

                        dw.showLikeQuickAction();
                    }
                });
            } else if (event.isTournament()) {
                if (teamLL != null)
                    teamLL.setVisibility(View.GONE);
                if (scoreLL != null)
                    scoreLL.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
                tour.setVisibility(View.VISIBLE);
                homeScore.setVisibility(View.GONE);
                awayScore.setVisibility(View.GONE);
                away.setVisibility(View.GONE);
                home.setVisibility(View.GONE);
                // Header text is the country, a hyphen and a space, then the stage name;
                // setTextSize takes scaled pixels.
                tour.setText("" + event.getCountryName() + "- " + event.getStageName());
                tour.setTypeface(null, Typeface.BOLD);
                tour.setGravity(Gravity.LEFT);
                tour.setTextSize(15);
            }


            // Rows are added to the end of layout, after any rows from earlier calls.
            layout.addView(tv);
        }
    }

    /**
     * Adds one icon row per entry in list; W, D and L pick the matching drawable, and any other
     * entry adds a row with no image set. A null list adds nothing.
     */
    private void fillImgList(LinearLayout layout, String[] list) {

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout tv = (LinearLayout) vi.inflate(R.layout.game_info_img, null);
                ImageView img = (ImageView) tv.findViewById(R.id.game_IMG);
                if (list[i].equals("W")) {
                    img.setImageResource(R.drawable.w);
                } else if (list[i].equals("D")) {
                    img.setImageResource(R.drawable.d);
                } else if (list[i].equals("L")) {
                    img.setImageResource(R.drawable.l);
                }

                layout.addView(tv);
            }
        }
    }


    //---------------------------------------DownloadTask task------------------------------------------------------------------

    public void getInfo(int id) {
        // A new task starts only when none exists or the last one reached FINISHED; while one is
        // pending or running the call does nothing and that task's result is what populateView
        // gets.
        if (download == null || download.getStatus().equals(AsyncTask.Status.FINISHED)) {
            download = new DownloadTask();
            download.execute(id);
        }
    }

    /**
     * Toggles whether the event in the clicked checkbox's tag is followed. One query checks this
     * event and a second counts all followed rows; a followed event is deleted, a new one is
     * inserted while the total stays within the limit, and otherwise the checkbox is put back and
     * a warning shown. Afterwards the total is stored in ApplicationMain and
     * C2DMRegistration.registerToServer is called.
     */
    @Override
    public void onClick(View v) {
        // v is the checkbox that fillLists registered, and View.findViewById returns the view
        // itself when its own ID matches, so check is v.
        CheckBox check = (CheckBox) v.findViewById(R.id.check);
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The tag holds the event ID, so the selection reads like event_id = 123 and matches the
        // query fillLists made for that row.
        String selection = "event_id = " + v.getTag();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MyGameDB.CONTENT_URI1, null, selection, null, null);
        Cursor cursor2 = cr.query(MyGameDB.CONTENT_URI1, null, null, null, null);
        // Worked limit: with 24 followed games the test gives 24 + 1 = 25, so the insert happens;
        // with 25 it gives 26 and the warning path runs.
        if (cursor.getCount() != 0) {
            cr.delete(MyGameDB.CONTENT_URI1, selection, null);
            check.setChecked(false);
        } else if (cursor2.getCount() + 1 <= 25) {
            // at most 25 followed games
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("event_id", v.getTag().toString());
                cr.insert(MyGameDB.CONTENT_URI1, values);
                check.setChecked(true);
            }
        } else if (cursor2.getCount() + 1 > 25) {
            // The click has already flipped the checkbox, so toggle puts it back to unchecked,
            // matching the provider, which this path leaves unchanged.
            check.toggle();
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_dialog);
            dialog.setTitle(R.string.exit_text);
            ((TextView) dialog.findViewById(R.id.comment)).setText(R.string.to_many_games);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setText(R.string.warning);
            title.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.bottom);
            layout.setVisibility(View.GONE);
            ((Button) dialog.findViewById(R.id.positive_button)).setVisibility(View.GONE);
            Button button = (Button) dialog.findViewById(R.id.negative_button);
            button.setText(R.string.ok_button_text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The window's attributes are copied, widened to the parent's width with wrapped
            // height, and applied after show().
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }
        // The count is read again, after this click's insert or delete.
        cursor2.close();
        cursor2 = cr.query(MyGameDB.CONTENT_URI1, null, null, null, null);
        // The stored count includes this click's change, e.g. 5 followed games plus an insert
        // gives 6.
        ApplicationMain.setCount(cursor2.getCount());
        cursor.close();
        cursor2.close();
        // Runs on every click, including one that only shows the warning and changes nothing.
        C2DMRegistration.registerToServer(context);
    }

    /**
     * Sets the home form string read by populateView; being static, it applies to whichever
     * InfoGame populates next.
     */
    public static void setLt1g(String lt) {
        lt1g = lt;
    }

    public static void setLt2g(String lt) {
        lt2g = lt;
    }

    /**
     * Fetches the match's extra data for the id passed to execute and hands the result to
     * populateView. doInBackground returns the body on success, "error_" plus the status for a
     * non-200 reply, or a fixed marker naming the failure, so onPostExecute only has to compare
     * strings.
     */
    public class DownloadTask extends AsyncTask<Integer, Void, String> {
        String jsonText = "";
        HttpClient client;
        ArrayList<StandingsItem> list = null;
        int statusCode;
        DefaultHttpClient httpClient;
        HttpPost httpPost;

        @Override
        protected String doInBackground(Integer... params) {
            Integer id = params[0];
            StringBuilder builder = new StringBuilder();

            // Without a connection no request is made and the no internet marker is returned.
            if (InternetCheck.check(context)) {
                try {
                    // isCancelled is checked before building the request, before sending it and
                    // after reading, so a cancelled task returns its marker instead of data.
                    if (isCancelled()) return builder.append("isCancelled").toString();

                    httpPost = new HttpPost();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    httpPost.setURI(new URI("http://www.livescore-backend.example/mobile/matchadditional/" + id + "/"));
                    nameValuePairs.add(new BasicNameValuePair("", ""));
                    if (isCancelled()) return builder.append("isCancelled").toString();
                    HttpParams httpParameters = new BasicHttpParams();
                    // Connect and read timeouts are 10000 ms each; exceeding them ends in
                    // ConnectTimeoutException or SocketTimeoutException and the matching marker.
                    int timeoutConnection = 10000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    httpClient = new DefaultHttpClient();
                    httpPost.setParams(httpParameters);
                    // Asking for gzip is why the reply's Content-Encoding is checked before
                    // reading.
                    httpPost.addHeader("Accept-Encoding", "gzip");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    httpPost.addHeader("X-Requested-With", "XMLHttpRequest");

                    try {
                        if (isCancelled()) return builder.append("isCancelled").toString();
                        BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
                        statusCode = httpResponse.getStatusLine().getStatusCode();

                        // Only a 200 reply is read; any other status returns at once, e.g.
                        // "error_500", which onPostExecute turns into 500.
                        if (statusCode == 200) {
                            InputStream content = httpResponse.getEntity().getContent();
                            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                            // The body is unzipped only when the server reports gzip; otherwise it
                            // is read as is.
                            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                                content = new GZIPInputStream(content);
                            }

                            // Lines are joined without separators, so the result is the body with
                            // its line breaks removed.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                            reader.close();
                        } else {
                            return "error_" + statusCode;
                        }
                    } catch (ConnectTimeoutException e) {
                        return builder.append("ConnectTimeoutException").toString();
                    } catch (SocketTimeoutException e) {
                        httpClient.clearResponseInterceptors();
                        return builder.append("SocketTimeoutException").toString();
                    } catch (ClientProtocolException e) {
                        return builder.append("ClientProtocolException").toString();
                    } catch (IOException e) {
                        return builder.append("IOException").toString();
                    }
                } catch (Exception e) {
                    return builder.append("Exception").toString();
                } finally {
                    // The finally block runs on every return path above, so the client's
                    // connection manager is shut down after success and failure alike.
                    if (httpClient != null)
                        httpClient.getConnectionManager().shutdown();
                }
                //Checking if the task was cancelled while reading
                if (isCancelled()) return builder.append("isCancelled").toString();
                // jsonText keeps the body on the task as well as returning it.
                jsonText = builder.toString();
                return statusCode == 200 ? jsonText : "error_" + statusCode;
            }
            return "no internet";
        }

        /**
         * Runs on the UI thread. Each marker becomes an error code for ActivityIncidents, an
         * error_ result shows its status, and anything else counts as data: the error is hidden,
         * text is set and populateView runs. Exceptions from parsing or filling are caught, which
         * may leave the screen partly filled.
         */
        @Override
        protected void onPostExecute(String result) {
            // A null or isCancelled result changes nothing but the progress indicator.
            if (result != null && !result.equals("isCancelled")) {
                if (result.equals("no internet")) {
                    // The markers map to showError codes: no internet -1, connect timeout -2,
                    // socket timeout -3, protocol error -4, I/O error -5, any other exception 0
                    // (unknown); "error_404" shows 404.
                    ActivityIncidents.showError(-1);
                } else if (result.equals("ConnectTimeoutException")) {
                    ActivityIncidents.showError(-2);
                } else if (result.equals("SocketTimeoutException")) {
                    ActivityIncidents.showError(-3);
                } else if (result.equals("ClientProtocolException")) {
                    ActivityIncidents.showError(-4);
                } else if (result.equals("IOException")) {
                    ActivityIncidents.showError(-5);
                } else if (result.equals("Exception")) {
                    ActivityIncidents.showError(0);
                } else if (result.split("_")[0].equals("error")) {
                    ActivityIncidents.showError(Integer.parseInt(result.split("_")[1]));
                } else {
                    ActivityIncidents.hideError();
                    try {
                        text = result;
                        populateView();
                    } catch (Exception e) {
                        if (DEBUG) e.printStackTrace();
                    }
                }
            }
            // The progress indicator is hidden after every result, errors included.
            ActivityIncidents.progressInvisible();
        }
    }

    //---------------------------------------GetIncidents task------------------------------------------------------------------

    public static class IncidentsDownloadTask extends AsyncTask<Integer, Void, String> {
        String jsonText = "";
        DefaultHttpClient httpClient;
        HttpPost httpPost;

        /**
         * Posts to the incidents address for the given event with the form field incidents=5 and
         * returns the body, "error_" plus a non-200 status, or a failure marker, in the same
         * scheme as DownloadTask. Being static, it reaches context and dw through the outer
         * class's static fields.
         */
        @Override
        protected String doInBackground(Integer... params) {
            StringBuilder builder = new StringBuilder();
            int id = params[0];
            if (InternetCheck.check(context)) {
                try {
                    if (isCancelled()) return builder.append("isCancelled").toString();

                    httpPost = new HttpPost();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    httpPost.setURI(new URI("http://www.livescore-backend.example/mobile/incidents/" + id + "/"));
                    nameValuePairs.add(new BasicNameValuePair("incidents", "5"));

                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 10000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    httpClient = new DefaultHttpClient();
                    httpPost.setParams(httpParameters);
                    httpPost.addHeader("Accept-Encoding", "gzip");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    httpPost.addHeader("X-Requested-With", "XMLHttpRequest");

                    try {
                        if (isCancelled()) return builder.append("isCancelled").toString();
                        BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        if (statusCode == 200) {
                            InputStream content = httpResponse.getEntity().getContent();
                            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                                content = new GZIPInputStream(content);
                            }

                            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                            reader.close();
                        } else {
                            return "error_" + statusCode;
                        }
                    } catch (ConnectTimeoutException e) {
                        if (DEBUG) e.printStackTrace();
                        return builder.append("ConnectTimeoutException").toString();
                    } catch (SocketTimeoutException e) {
                        if (DEBUG) e.printStackTrace();
                        httpClient.clearResponseInterceptors();
                        return builder.append("SocketTimeoutException").toString();
                    } catch (ClientProtocolException e) {
                        if (DEBUG) e.printStackTrace();
                        return builder.append("ClientProtocolException").toString();
                    } catch (IOException e) {
                        if (DEBUG) e.printStackTrace();
                        return builder.append("IOException").toString();
                    }
                } catch (Exception e) {
                    if (DEBUG) e.printStackTrace();
                    return builder.append("Exception").toString();
                } finally {
                    if (httpClient != null)
                        httpClient.getConnectionManager().shutdown();
                }
                //Checking if the task was cancelled while reading
                if (isCancelled()) return builder.append("isCancelled").toString();
                // Unlike DownloadTask, no status test follows here: any read that was not
                // cancelled returns the body.
                jsonText = builder.toString();
                return jsonText;
            }
            return "no internet";
        }

        /**
         * Error markers go to ActivityIncidents.showError as in DownloadTask; any other result is
         * parsed into incidents for the popup in dw, which is the popup that started this task,
         * since AsyncTask skips onPostExecute for a task a newer popup cancelled.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.equals("isCancelled")) {

                if (result.equals("no internet")) {
                    ActivityIncidents.showError(-1);
                } else if (result.equals("ConnectTimeoutException")) {
                    ActivityIncidents.showError(-2);
                } else if (result.equals("SocketTimeoutException")) {
                    ActivityIncidents.showError(-3);
                } else if (result.equals("ClientProtocolException")) {
                    ActivityIncidents.showError(-4);
                } else if (result.equals("IOException")) {
                    ActivityIncidents.showError(-5);
                } else if (result.equals("Exception")) {
                    ActivityIncidents.showError(0);
                } else if (result.split("_")[0].equals("error")) {
                    ActivityIncidents.showError(Integer.parseInt(result.split("_")[1]));
                } else {
                    // A null parse result leaves the list as it was; the empty check below then
                    // decides whether the empty view shows.
                    final ArrayList<Incidents> hellper = ParserIncident.parseList(result, context);
                    if (hellper != null) {
                        dw.list.setVisibility(View.VISIBLE);
                        dw.layout.setVisibility(View.GONE);
                        try {

                            // The list is refilled in place rather than replaced, because the
                            // adapter holds this same list object from onCreate;
                            // notifyDataSetChanged then redraws it.
                            if (dw.incidents != null)
                                dw.incidents.clear();
                            else
                                dw.incidents = new ArrayList<Incidents>();

                            for (int i = 0; i < hellper.size(); i++) {
                                dw.incidents.add(hellper.get(i));
                            }
                            // Titles are set only here, from the strings the constructor stored,
                            // so they appear together with the data.
                            dw.titleView.setText("" + dw.titleString);
                            dw.titleView2.setText("" + dw.titleString2);
                            dw.adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With no incidents, the list is hidden and the empty layout and text are
                    // shown instead.
                    if (dw.incidents.isEmpty()) {
                        dw.layout.setVisibility(View.VISIBLE);
                        dw.emptyView.setVisibility(View.VISIBLE);
                        dw.list.setVisibility(View.GONE);
                    }
                    // The popup's spinner is hidden once the result has been applied.
                    dw.progress.setVisibility(View.GONE);
                }
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, e.g. when a newer popup
         * cancels this download; it shuts down the client so that any open connection is released.
         */
        @Override
        protected void onCancelled() {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Popup anchored to a tapped match row that lists that match's incidents. The constructor
     * starts the download and stores the titles, onCreate builds the views and an empty list, and
     * IncidentsDownloadTask later fills them through dw.
     */
    private static class DemoPopupWindow extends BetterPopupWindow implements View.OnClickListener {
        AdapterIncidents adapter;
        TextView emptyView;
        ArrayList<Incidents> incidents;
        RelativeLayout layout;
        ListView list;
        ProgressBar progress;
        TextView titleView, titleView2;
        String titleString = "";
        String titleString2 = "";

        public DemoPopupWindow(View anchor, int id, String text, String text2) {
            super(anchor);
            // Each popup cancels the previous popup's download, then starts its own incidents
            // download and stores it in the shared incidentsDownload.
            // The titles set just after are read in onPostExecute, which runs on the UI thread
            // only after this constructor returns.
            if (incidentsDownload != null)
                incidentsDownload.cancel(true);
            incidentsDownload = new IncidentsDownloadTask();
            incidentsDownload.execute(id);
            titleString = text;
            titleString2 = text2;
        }

        /**
         * Builds the popup content: a list with its adapter, an empty-state layout and text, a
         * progress bar and two title bars. IncidentsDownloadTask uses these fields without null
         * checks, so they must exist before its result arrives.
         */
        @Override
        protected void onCreate() {
            // inflate layout
            LayoutInflater inflater =
                    (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup_grid_layout, null);
            list = (ListView) root.findViewById(R.id.list);
            emptyView = (TextView) root.findViewById(R.id.emptyView);
            layout = (RelativeLayout) root.findViewById(R.id.r_layout);
            // This is the list the adapter keeps. IncidentsDownloadTask refills it in place.
            incidents = new ArrayList<Incidents>();
            adapter = new AdapterIncidents(context, R.layout.incidents_row, incidents);
            list.setAdapter(adapter);

            setContentView(root);
            progress = (ProgressBar) root.findViewById(R.id.progress_incident);
            titleView = (TextView) root.findViewById(R.id.inTitle);
            titleView.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
            titleView2 = (TextView) root.findViewById(R.id.inTitle2);
            titleView2.setBackgroundColor(context.getResources().getColor(R.color.softBackground));

        }

        /**
         * Shows the clicked button's label as a short toast and then closes the popup.
         */
        @Override
        public void onClick(View v) {
            Button b = (Button) v;
            Toast.makeText(anchor.getContext(), b.getText(), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }


}
