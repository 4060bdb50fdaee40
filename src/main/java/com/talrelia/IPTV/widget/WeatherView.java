/*
 * Shows current weather for the user's saved city in a view that stays hidden until a full reply
 * has been parsed. One shared instance holds the views; createView inflates the layout and stores
 * them with the Context, so updateWeatherInfo, which needs both, must follow it. updateWeatherInfo
 * sends a YQL query through HttpNetAsyc, its callback extracts the result with Parsor, and
 * getWeatherInfo fills the text fields and reveals the view. setWeatherIcon picks the drawable
 * from the condition code.
 */
package com.talrelia.IPTV.widget;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.net.HttpCallback;
import com.talrelia.IPTV.net.HttpNetAsyc;
import com.talrelia.IPTV.util.Dates;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Parsor;
import com.talrelia.IPTV.util.Prefer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherView {
	private Context mContext;
	private TextView	mTvTemperature;
	private ImageView	mIcon;
	private TextView	mTvStatus;
	private TextView	mTvWind;
	private TextView	mHumidity;
	private TextView	mCity;
	private View		mView;
	
	/**
	 * Created on the first getInstance call; later calls return the same object, so a second
	 * createView replaces the views it updates.
	 */
	private static WeatherView mWeatherView = null;
	
	public static WeatherView getInstance() {
		if( mWeatherView == null ) {
			mWeatherView = new WeatherView();
		}
		return mWeatherView;
	}
	
	public View createView(Context context) {
		mContext = context;
		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the caller must add the returned view to a layout; it
		// starts invisible.
		View v = inflate.inflate(R.layout.layout_weather, null);
		v.setVisibility(View.INVISIBLE);
		
		mIcon          = v.findViewById(R.id.icon);
		mTvTemperature = v.findViewById(R.id.temperature);
		mTvStatus      = v.findViewById(R.id.status);
		mTvWind        = v.findViewById(R.id.wind);
		mHumidity      = v.findViewById(R.id.humidity);
		mCity          = v.findViewById(R.id.city);
		
		mView = v;
		return v;
	}

	public void updateWeatherInfo() {
		// An unset or empty city falls back to London, and the city label is filled at once,
		// before any reply.
		String city = Prefer.getYourCity(mContext);
		if( city == null || city.length() == 0 ) {
			city = "London";
		}
		mCity.setText(city);
		
		// The city goes inside double quotes in the query; u='c' selects the Celsius unit set, and
		// the wind conversion in getWeatherInfo takes speeds in km/h.
		String YQL = String.format("select * from weather.forecast where woeid in (select woeid from geo.places(1) where text=\"%s\") and u='c'", city);
		
		// The whole query is percent-encoded with Uri.encode so its quotes and spaces survive as
		// the q parameter.
		String url = String.format("https://query.yahooapis.com/v1/public/yql?q=%s&format=json", Uri.encode(YQL));
		
		new HttpNetAsyc(mContext, url, null, new HttpCallback() {
			@Override
			public void response(Map<String, ?> response) {
				
				// A null response, or a body that Parsor turns into null or "", leaves the view
				// unchanged.
				if(response != null)
				{
					String bodyStr = (String)response.get("BODY");
					Logs.e(bodyStr);
					
					String result = Parsor.getYahooYqlResult(bodyStr);
	            	if(result != null && result.length() > 0)
	            	{
	            		getWeatherInfo(result);
	            	}
				}
			}
		}).execute();
	}

	private void getWeatherInfo(String result) {
		try {
			JSONObject resultObj = new JSONObject(result);
			// A result without a channel object is ignored without any message.
			if( resultObj.has("channel") ) {
				JSONObject channelObj = resultObj.getJSONObject("channel");
				
				// getJSONObject and getString throw when a key is missing, parseFloat and parseInt
				// when a wind speed or condition code is empty or not a number. The exception is
				// caught below, so a partial reply can fill some fields yet leave the view hidden.
				JSONObject locationObj = channelObj.getJSONObject("location");
				
				String city    = locationObj.getString("city");
				String country = locationObj.getString("country");
				// Replaces the city label set earlier with the city and country from the reply.
				mCity.setText( city + ",  " + country );
				
				// Wind speed is shown converted from km/h to m/s
				JSONObject windObj = channelObj.getJSONObject("wind");
				String windSpeed = windObj.getString("speed");
				float fWind = Float.parseFloat(windSpeed);
                fWind = fWind / 3.6f;
				Logs.e("windSpeed : " + windSpeed);
				// Rounded to one decimal: 10 km/h is 2.777… m/s, round(27.77) is 28, shown as 2.8
				// m/s.
				mTvWind.setText( Math.round( fWind * 10.0f ) / 10.0f + " m/s" );
				
				JSONObject atmosphereObj = channelObj.getJSONObject("atmosphere");
				String strHumidity = atmosphereObj.getString("humidity");
				String strPressure = atmosphereObj.getString("pressure");
				mHumidity.setText( strHumidity + " %" );
				
				JSONObject itemObj = channelObj.getJSONObject("item");
				JSONObject conditionObj = itemObj.getJSONObject("condition");
				
				String weatherCode =conditionObj.getString("code");
				// The icon is set before temperature and text, so a non-numeric code leaves those
				// two fields and the view's visibility untouched.
				setWeatherIcon(Integer.parseInt(weatherCode));
				
				String weatherTemp = conditionObj.getString("temp");
				mTvTemperature.setText( weatherTemp );
				
				String weatherText = conditionObj.getString("text");
				mTvStatus.setText(weatherText);
				
				// Reached only if every lookup and parse above succeeded.
				mView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// Maps the weather condition code to an icon
	private void setWeatherIcon(int code) {
		
		switch(code) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 37:
			case 38:
			case 39:
			case 45:
			case 47:
				mIcon.setImageResource(R.drawable.w_6_lightning);
				break;
			case 5:
			case 7:
			case 18:
				mIcon.setImageResource(R.drawable.w_8_rain_snow);
				break;
			case 6:
			case 10:
				mIcon.setImageResource(R.drawable.w_4_short_rain);
				break;
			case 11:
			case 12:
			case 40:
				mIcon.setImageResource(R.drawable.w_5_rain);
				break;
			case 13:
			case 14:
			case 15:
			case 16:
				mIcon.setImageResource(R.drawable.w_9_snow);
				break;
			case 17:
			case 35:
				mIcon.setImageResource(R.drawable.w_7_hail);
				break;
			case 19:
			case 20:
			case 21:
			case 22:
				mIcon.setImageResource(R.drawable.w_12_fog);
				break;
			case 23:
			case 24:
				mIcon.setImageResource(R.drawable.w_11_breezy);
				break;
			case 26:
				mIcon.setImageResource(R.drawable.w_3_pasmurno);
				break;
			case 27:
			case 28:
			case 44:
				mIcon.setImageResource(R.drawable.w_2_cloudy);
				break;
			case 29:
			case 30:
				// Day means hours 7 through 17: the test is strictly between 6 and 18, so 6 and 18
				// themselves get the night icon.
				if( Dates.getCurrentHour() > 6 && Dates.getCurrentHour() < 18 ) {
					mIcon.setImageResource(R.drawable.w_1_sun_cl);
				} else {
					mIcon.setImageResource(R.drawable.w_1_moon_cl);
				}
				break;
			case 31:
			case 32:
			case 33:
			case 34:
				// Same day window as the partly-cloudy case above.
				if( Dates.getCurrentHour() > 6 && Dates.getCurrentHour() < 18 ) {
					mIcon.setImageResource(R.drawable.w_0_sun);
				} else {
					mIcon.setImageResource(R.drawable.w_0_moon);
				}
				break;
			case 41:
			case 42:
			case 43:
			case 46:
				mIcon.setImageResource(R.drawable.w_10_heavy_snow);
				break;
			// Codes not listed, such as 8, 9, 25 and 36 or anything above 47, get the no-icon
			// drawable.
			default:
				mIcon.setImageResource(R.drawable.w_255_noicon);
				break;
		}
	}
}
