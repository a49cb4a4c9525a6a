/*
 * Runs a full-screen animated town screen that shows the saved town name and hands over to the
 * daily graph. setupViews reads the saved town from shared preferences, turns on immersive mode
 * and records display metrics in displayInfo. The drawing view is supplied through setAmidaView,
 * and the activity stops or releases it when the next button is pressed, when the screen is
 * paused, and tells it the town has ended on restart. launchNextGraph picks the CSII or the plain
 * daily graph from the stored setting and closes this screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.db.MetaSetting;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class GraphDisp02AmidaActivity extends Activity {

    /**
     * Snapshot of the display metrics and the real screen size, built once in setupViews.
     */
    protected ChartPointData displayInfo;

    protected TextView nextButton, townLabel;

    /**
     * Height of the town label, captured when focus changes and read through getWindowHeight.
     */
    protected int windowHeight;

    protected AmidaView amidaView;

    protected final int townId1 = 1;
    protected final int townId2 = 2;
    protected final int townId3 = 3;
    protected final int townId4 = 4;

    private SharedPreferences prefs;
    private boolean nextClicked = false;

   /**
    * Returns the town stored under "Next_amida_town", or townId1 when nothing has been saved yet.
    */
   private int loadSavedTown(){

        	int nextTown = townId1;

                prefs = AppState.appContext.getSharedPreferences("Next_amida_town", MODE_PRIVATE);

	                nextTown = prefs.getInt("Next_amida_town", townId1);
        		return nextTown;
        }

    	/**
    	 * Maps town ids 1 to 4 to their string resources; any other value falls back to the first
    	 * town's name.
    	 */
    	private String getTownName(int town){

                String townName = "";

                switch (town){

                	case townId1:

                		townName = getResources().getString(StringIds.amidaTown1);

                		break;
                	case townId2:

                		townName = getResources().getString(StringIds.amidaTown2);

                		break;
                	case townId3:

                		townName = getResources().getString(StringIds.amidaTown3);

                		break;

                	case townId4:

                		townName = getResources().getString(StringIds.amidaTown4);

                		break;

                	default:

                		townName = getResources().getString(StringIds.amidaTown1);

                		break;
                }

                return townName;
        }

    /**
     * Full physical screen size including system bars; stays (0,0) if the query throws.
     */
    public static Point getRealDisplaySize(Activity activity){

    	Point size = new Point(0,0);

    	try{
    		   activity.getWindowManager().getDefaultDisplay().getRealSize(size);
    	}catch(Exception e){e.printStackTrace();}

    	return size;
        }

    private void setupViews(){

		try{


			// Hides the navigation and status bars, and IMMERSIVE_STICKY keeps them hidden again
			// after a swipe shows them.
			this.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			    );



           displayInfo = buildDisplayInfo(getDisplayMetrics());
           this.nextButton = (TextView)findViewById(ViewIds.titleButton);
           townLabel = (TextView)findViewById(ViewIds.townName);

           int nextTown = this.loadSavedTown();

           townLabel.setText(this.getTownName(nextTown));

		}catch(Exception e){ e.printStackTrace(); }

	}

    public void launchNextGraph(){
    	try{
         	 MetaSetting setting = new MetaSetting();

         	 setting.loadFromDb();

         	 Intent intent = null;


		   // A setting of 1 opens the CSII variant of the daily graph; any other value opens the
		   // plain one.
		   if(setting.getCsiiDispKbn() == 1){

			   intent = new Intent(GraphDisp02AmidaActivity.this,GraphDisp02_Land_CSII.class);


		    }else{

		    	intent = new Intent(GraphDisp02AmidaActivity.this,GraphDisp02_Land.class);
		    }

		    startActivity(intent);

             // Finishing here removes this screen from the back stack, so Back from the graph
             // skips it.
             finish();

    	}catch(Exception e){e.printStackTrace();}
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			try{

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(LayoutIds.amidaGraph);

			setupViews();


            nextButton.setOnClickListener(new View.OnClickListener() {

                       @Override
                       public void onClick(View v) {

                    	   try{

                    		   // Marks that the view is released here, so onPause does not release
                    		   // it a second time.
                    		   nextClicked = true;

                    		   // The thread is stopped only once the view's loop has ended;
                    		   // release happens in both cases.
                    		   if(amidaView.getisLoopEnd()){

                       			amidaView.stopThread();
                       			amidaView.release();
                    		   }else{

                    			 amidaView.release();

                    		   }

                    		  launchNextGraph();


                    	   }catch(Exception e){e.printStackTrace();}
                       }
               });

			}catch(Exception e){e.printStackTrace();}
	}

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {

   super.onWindowFocusChanged(hasFocus);

   	try{

    // Read after focus because the label has no measured height until layout has run.
    windowHeight = townLabel.getHeight();

   	}catch(Exception e){e.printStackTrace();}

   }

    @Override
    protected void onRestart() {

    	super.onRestart();

    	try{

    		if(amidaView.getisLoopEnd()){

    			amidaView.stopThread();
    			amidaView.notifyTownEnd();

    		}else{

    			 amidaView.notifyTownEnd();


    		}

    	}catch(Exception e){e.printStackTrace();}

    }

    public int getWindowHeight(){

    	return windowHeight;
    }

    /**
     * Must be called before any of the lifecycle methods that use amidaView, which otherwise throw
     * and only log.
     */
    public void setAmidaView(AmidaView amidaView){

    	this.amidaView = amidaView;

    }

     @Override
    protected void onPause() {
    	super.onPause();

     	try{

 // Unless the next button already cleaned up, the view is stopped and released here; the screen is
 // finished on every pause either way.
 if(!nextClicked){

     	    if(amidaView.getisLoopEnd()){

        			amidaView.stopThread();
        			amidaView.release();
 	    		   }else{

 	    			 amidaView.release();

 	    		   }
 }
     	    amidaView = null;
     	     finish();

     	}catch(Exception e){e.printStackTrace();}
	}

    /**
     * Returns the default display's metrics, or null if reading them fails.
     */
    public DisplayMetrics getDisplayMetrics(){


    	try{

         Display display = this.getWindow().getWindowManager().getDefaultDisplay();

         DisplayMetrics displayMetrics  = new DisplayMetrics();

         display.getMetrics(displayMetrics);

         return displayMetrics;

    	}catch(Exception e){e.printStackTrace();}

    	return null;
    }

    /**
     * Copies density, DPI and pixel sizes from the metrics, plus the real size including system
     * bars; returns null on failure.
     */
    public final ChartPointData buildDisplayInfo(DisplayMetrics m){

    	try{
    		Point size = getRealDisplaySize(this);

    		ChartPointData point = new ChartPointData();

    	point.setDensity(m.density);
    	point.setDensityDpi(m.densityDpi);
    	point.setScaledDensity(m.scaledDensity);
    	point.setWidthPixels(m.widthPixels);
    	point.setHeightPixels(m.heightPixels);
    	point.setRealWidth(size.x);
    	point.setRealHeight(size.y);

    	point.setXdpi(m.xdpi);
    	point.setYdpi(m.ydpi);
    	return point;
    	}catch(Exception e){

    		e.printStackTrace();
    	}

    	return null;
    }



}
