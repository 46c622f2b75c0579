/*
 * Shows a baseball game's line score as two rows of twelve per-period values, along with home and
 * away team logos. onCreate takes the game already chosen in ActivityIncidents and stores the
 * context and logo views in static fields. It then starts a background download of both logos,
 * binds the twenty-four text views and fills them. The static game, context, views and task are
 * shared by every instance, so a download started by one instance writes into whichever views the
 * latest instance stored. When the download ends it also hides the progress indicator in
 * ActivityIncidents.
 */
package com.rensarex.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensarex.android.data.Game;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BaseballIncident extends Activity{
	
	private static final boolean DEBUG = false;
	
	static Context context;
	
	static ImageView imgHome;
	static ImageView imgAway;
	
	static Game game=null;
	static DownloadTask task=null;
	
	TextView team1Inning1=null;
	TextView team1Inning2=null;
	TextView team1Inning3=null;
	TextView team1Inning4=null;
	TextView team1Inning5=null;
	TextView team1Inning6=null;
	TextView team1Inning7=null;
	TextView team1Inning8=null;
	TextView team1Inning9=null;
	TextView team1Inning10=null;
	TextView team1Inning11=null;
	TextView team1Inning12=null;
	
	
	TextView team2Inning1=null;
	TextView team2Inning2=null;
	TextView team2Inning3=null;
	TextView team2Inning4=null;
	TextView team2Inning5=null;
	TextView team2Inning6=null;
	TextView team2Inning7=null;
	TextView team2Inning8=null;
	TextView team2Inning9=null;
	TextView team2Inning10=null;
	TextView team2Inning11=null;
	TextView team2Inning12=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseball_incident);
		
		// ActivityIncidents must set its game before this activity starts, because populateView
		// reads from it directly.
		game=ActivityIncidents.game;
		
	    context=this;
	    
	    // The image views are assigned before loadIMG, so onPostExecute, which reads these static
	    // fields, targets this instance's views.
	    imgHome=(ImageView) findViewById(R.id.imgHome);
	    imgAway=(ImageView) findViewById(R.id.imgAway);

	    loadIMG();
		
		// Row 1 binds ids p11 to p112 and row 2 binds p21 to p212; the suffix after the row digit
		// is the column, 1 to 12.
		team1Inning1=(TextView) findViewById(R.id.p11);
		team1Inning2=(TextView) findViewById(R.id.p12);
		team1Inning3=(TextView) findViewById(R.id.p13);
		team1Inning4=(TextView) findViewById(R.id.p14);
		team1Inning5=(TextView) findViewById(R.id.p15);
		team1Inning6=(TextView) findViewById(R.id.p16);
		team1Inning7=(TextView) findViewById(R.id.p17);
		team1Inning8=(TextView) findViewById(R.id.p18);
		team1Inning9=(TextView) findViewById(R.id.p19);
		team1Inning10=(TextView) findViewById(R.id.p110);
		team1Inning11=(TextView) findViewById(R.id.p111);
		team1Inning12=(TextView) findViewById(R.id.p112);
		
		
		team2Inning1=(TextView) findViewById(R.id.p21);
		team2Inning2=(TextView) findViewById(R.id.p22);
		team2Inning3=(TextView) findViewById(R.id.p23);
		team2Inning4=(TextView) findViewById(R.id.p24);
		team2Inning5=(TextView) findViewById(R.id.p25);
		team2Inning6=(TextView) findViewById(R.id.p26);
		team2Inning7=(TextView) findViewById(R.id.p27);
		team2Inning8=(TextView) findViewById(R.id.p28);
		team2Inning9=(TextView) findViewById(R.id.p29);
		team2Inning10=(TextView) findViewById(R.id.p210);
		team2Inning11=(TextView) findViewById(R.id.p211);
		team2Inning12=(TextView) findViewById(R.id.p212);
		
		populateView();
	}
	
	// load IMG (home & away, static) (thread)
    public static void loadIMG(){
        // A new task starts only if none exists or the last one has finished. While one is still
        // running, this call does nothing, and the running task delivers into whatever views are
        // stored in the static fields.
        if (task==null || task.getStatus().equals(AsyncTask.Status.FINISHED)) {
            task=new DownloadTask();
            task.execute();
        }
    }

    /**
     * Downloads the URL and decodes it into a Drawable. A malformed URL or an I/O failure is
     * swallowed and null is returned, which clears the image view when it is set.
     */
    private static Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        Drawable drawable=null;
        try {
            InputStream is = (InputStream) fetch(url);
            drawable = Drawable.createFromStream(is, "src");
            is.close();

        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        
        return drawable;
    }
    /**
     * ImageOperations casts this result to InputStream. If that cast throws a ClassCastException,
     * ImageOperations does not catch it; the catch in doInBackground does.
     */
    public static Object fetch(String address) throws MalformedURLException,IOException {      
        URL url = new URL(address);
        return url.getContent();
    }
    
    public static class DownloadTask extends AsyncTask<Void, Void, Void>{

        Drawable image,image2;

        @Override
        protected Void doInBackground(Void... params) {
                try {
                    	 
                    // The logo URL is the teamlogo path, a hyphen, the id and .png, so home id 123
                    // gives .../teamlogo/-123.png. If this line throws, the catch skips the second
                    // download and image2 stays null.
                    image=ImageOperations(context,"http://www.scores-backend.example/res/images/teamlogo/-"+game.getHid()+".png",game.getHid()+".png");
                    Log.w("test",game.getAid()+"");
                    image2=ImageOperations(context,"http://www.scores-backend.example/res/images/teamlogo/-"+game.getAid()+".png",game.getAid()+".png");
                    
               }catch (Exception e) {
               }
            return null;
        }

        @Override
        protected void onPostExecute (Void rez){
            // Runs on the UI thread; a null drawable from a failed download clears its view.
            imgHome.setImageDrawable(image);
            imgAway.setImageDrawable(image2);
        	
        	// Also runs when both downloads failed, so the progress indicator is hidden whatever
        	// the outcome.
        	ActivityIncidents.progressInvisible();
        }
    }

	/**
	 * Each of the 24 slots shows the game's string for that slot, or a dash when the value is
	 * "-1". For example, P13 = "-1" shows "-" in team1Inning3, and P13 = "2" shows "2".
	 */
	private void populateView() {
		if (!game.getP11().equals("-1")){
			team1Inning1.setText(game.getP11());
		}else team1Inning1.setText("-");
		
		if (!game.getP12().equals("-1")){
			team1Inning2.setText(game.getP12());
		}else team1Inning2.setText("-");
		
		if (!game.getP13().equals("-1")){
			team1Inning3.setText(game.getP13());
		}else team1Inning3.setText("-");
		
		if (!game.getP14().equals("-1")){
			team1Inning4.setText(game.getP14());
		}else team1Inning4.setText("-");
		
		if (!game.getP15().equals("-1")){
			team1Inning5.setText(game.getP15());
		}else team1Inning5.setText("-");
		
		if (!game.getP16().equals("-1")){
			team1Inning6.setText(game.getP16());
		}else team1Inning6.setText("-");
		
		if (!game.getP17().equals("-1")){
			team1Inning7.setText(game.getP17());
		}else team1Inning7.setText("-");
		
		if (!game.getP18().equals("-1")){
			team1Inning8.setText(game.getP18());
		}else team1Inning8.setText("-");
		
		if (!game.getP19().equals("-1")){
			team1Inning9.setText(game.getP19());
		}else team1Inning9.setText("-");
		
		if (!game.getP110().equals("-1")){
			team1Inning10.setText(game.getP110());
		}else team1Inning10.setText("-");
		
		if (!game.getP111().equals("-1")){
			team1Inning11.setText(game.getP111());
		}else team1Inning11.setText("-");
		
		if (!game.getP112().equals("-1")){
			team1Inning12.setText(game.getP112());
		}else team1Inning12.setText("-");
		
		if (!game.getP21().equals("-1")){
			team2Inning1.setText(game.getP21());
		}else team2Inning1.setText("-");
		
		if (!game.getP22().equals("-1")){
			team2Inning2.setText(game.getP22());
		}else team2Inning2.setText("-");
		
		if (!game.getP23().equals("-1")){
			team2Inning3.setText(game.getP23());
		}else team2Inning3.setText("-");
		
		if (!game.getP24().equals("-1")){
			team2Inning4.setText(game.getP24());
		}else team2Inning4.setText("-");
		
		if (!game.getP25().equals("-1")){
			team2Inning5.setText(game.getP25());
		}else team2Inning5.setText("-");
		
		if (!game.getP26().equals("-1")){
			team2Inning6.setText(game.getP26());
		}else team2Inning6.setText("-");
		
		if (!game.getP27().equals("-1")){
			team2Inning7.setText(game.getP27());
		}else team2Inning7.setText("-");
		
		if (!game.getP28().equals("-1")){
			team2Inning8.setText(game.getP28());
		}else team2Inning8.setText("-");
		
		if (!game.getP29().equals("-1")){
			team2Inning9.setText(game.getP29());
		}else team2Inning9.setText("-");
		
		if (!game.getP210().equals("-1")){
			team2Inning10.setText(game.getP210());
		}else team2Inning10.setText("-");
		
		if (!game.getP211().equals("-1")){
			team2Inning11.setText(game.getP211());
		}else team2Inning11.setText("-");
		
		if (!game.getP212().equals("-1")){
			team2Inning12.setText(game.getP212());
		}else team2Inning12.setText("-");
	}
}
