/*
 * Shows a list of other apps fetched from Parse, filtered to the user's language with this app's
 * own entry left out, and opens an app's link when its row is tapped. onCreate shows a progress
 * dialog, maps the "locale" preference written by the splash screen to lang, and starts the
 * background query. The callback dismisses the dialog, stores the rows in the static
 * Constant.listFromParse and attaches listAdapter, whose count and rows all read that list.
 * Without a network it dismisses the dialog and shows a toast instead of querying.
 */
package com.welribex.photomirror;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;

public class MoreApps extends Activity {

	ListView appList;
	listAdapter adapter;
	TextView app_txt;
	Typeface robotoRegular;
	// Google Analytics tracker
	public Tracker tracker;
	public ImageLoader imageLoader;
	/**
	 * The onCreate, query callback, onBackPressed and onDestroy paths each dismiss this dialog if
	 * it is showing.
	 */
	ProgressDialog pd;
	/**
	 * Stays null when the stored locale is none of the six names matched in onCreate.
	 */
	String lang;

	LinearLayout adlayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_apps);
		app_txt=(TextView)findViewById(R.id.more_app_heading);
		appList =(ListView)findViewById(R.id.more_apps_list);
		
		robotoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		app_txt.setTypeface(robotoRegular);
		
		adlayout=(LinearLayout)findViewById(R.id.ad_linearlayout);

		Constant.setad(this, adlayout);
		
		tracker = Constant.initialiseTracker(MoreApps.this,"More Apps Screen");
		
	
		try {
			// If showing the dialog throws, the exception is only logged.
			pd = ProgressDialog.show(MoreApps.this, null, "Please wait");
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
		SharedPreferences  pref = getSharedPreferences("photomirror",
				Context.MODE_PRIVATE);
		
		// Defaults to "English" when the splash screen has not stored a locale yet.
		String locale = pref.getString("locale", "English");
		
		if(Constant.isNetworkconn(MoreApps.this)){
		
			// Passes through only the six exact names. For example, "Swedish" sets lang to
			// "Swedish", while any other value leaves lang null.
			if(locale.equals("English")){
				lang = "English";
			}else  if(locale.equals("Italian")){
				lang = "Italian";
			}else if(locale.equals("Portugese")){
				lang = "Portugese";
			}else if(locale.equals("Swedish")){
				lang = "Swedish";
			}else if(locale.equals("Spanish")){
				lang = "Spanish";
			}else if(locale.equals("Chinese")){
				lang = "Chinese";
			}
			
			getCategoriesFromParseAPI();
		}else{
			if (pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(MoreApps.this, "Network is not available", Toast.LENGTH_SHORT).show();
		}
		
		Constant.showInterstitialAd(MoreApps.this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity when it closes before the
		// query returns.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Asks for "MoreAppsData" rows in lang, skipping the one named "Photo Mirror". Results arrive
	 * later on the callback, so the list stays empty until then.
	 */
	public void getCategoriesFromParseAPI() {
		ParseQuery<Category> query = ParseQuery.getQuery("MoreAppsData");
		query.whereNotEqualTo("app_name", "Photo Mirror");
		query.whereEqualTo("language", lang);
		query.findInBackground(new FindCallback<Category>() {
			public void done(List<Category> parse_category_data,
					ParseException e) {
				if (e == null) {
					try{
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}catch(Exception a){
						a.printStackTrace();
					}
					
					// The adapter is created only after this assignment because getCount reads the
					// static list directly.
					Constant.listFromParse = parse_category_data;
					adapter = new listAdapter(MoreApps.this);
					appList.setAdapter(adapter);

				} else {
					// On a query error the dialog is closed and no adapter is set, so the list
					// stays empty.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		});
	}
	/**
	 * Caches a row's views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		ImageView app_image;
		TextView app_image_name,app_image_desc;
	}

	public class listAdapter extends BaseAdapter {
		private Context context;
		ViewHolder holder;
		ImageView image;
		TextView image_name,image_desc;

		public listAdapter(Context c) {
			context = c;
			// Each new adapter replaces the activity's image loader.
			imageLoader = new ImageLoader(MoreApps.this);
		}

		public int getCount() {
			return Constant.listFromParse.size();
		}

		/**
		 * Rows are read by position from the shared list, not through this method.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated and tagged with its holder; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.app_item, null);
				
				holder.app_image_name = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.app_image_desc = (TextView) convertView
						.findViewById(R.id.app_desc);
				
				holder.app_image = (ImageView) convertView
						.findViewById(R.id.app_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A row whose image field or URL is missing throws here. The catch skips only the
			// picture, so the name and description still fill in.
			try {
				
				holder.app_image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.app_image.setTag(Constant.listFromParse.get(position).getAppImage().getUrl());
				imageLoader.DisplayImage(Constant.listFromParse.get(position).getAppImage().getUrl().trim(), MoreApps.this,
						holder.app_image);
				
			} catch (Exception e) {

			}
			
			holder.app_image_name.setText(Constant.listFromParse.get(position).getappName());
			holder.app_image_desc.setText(Constant.listFromParse.get(position).getAppDesc());
		
			// A fresh listener is set on every bind, so a recycled row opens the URL of its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The analytics event is sent before the link opens, even if opening it then
					// fails.
					Constant.sendClickEvent(tracker, "More Apps Screen",
							"Clicked", "App name");
					try{
				     // A missing URL, or no app to handle it, throws, and the catch only prints
				     // the trace.
				     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.listFromParse.get(position).getAppUrl()));
				     startActivity(intent);
				     }catch(Exception e){
				    	 e.printStackTrace();
				     }
				}
			});

			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the dialog before leaving, since the query may still be running.
		if (pd.isShowing()) {
			pd.dismiss();
		}
		super.onBackPressed();
	}
}
