/*
 * Shows a CalendarView limited to the range from today through CoachState.maxDays - 1 days ahead,
 * and preselects the date stored in CoachState.userName. What a tap does depends on the
 * mycanlendar extra. For the two schedule search screens it starts that screen with the date and
 * lunar text as extras. For HomePageHomeActivity or coach it writes the choice back into
 * CoachState.userName and userPhone and closes. Any other value ignores the tap. Tapping the outer
 * layout closes without a choice.
 */
package cn.ralledor.phone.coach.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.view.CalendarView;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.ui.PhoneScheduleSearchActivity;
import cn.ralledor.phone.coach.ticket.ui.SearchSchedulerActivity;

public class CanlendarActivity2 extends Activity {

	CalendarView calendarView;
	private LinearLayout outside_linear;
    private String fromString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canlendaractivity2);
		calendarView = (CalendarView) findViewById(R.id.calendar_view);
		outside_linear = (LinearLayout) findViewById(R.id.calendar_outside);
        fromString = getIntent().getStringExtra("mycanlendar");
        calendarView.setStartDay(System.currentTimeMillis());
        // The 1000L literal makes the product a long; in int arithmetic, 25 days of milliseconds
        // (2,160,000,000) would already overflow. A maxDays of 15 sets the end 14 days after now.
        calendarView.setEndDay(System.currentTimeMillis() + (CoachState.maxDays - 1)*1000L*60*60*24);
		calendarView.setSelectedDate(getStartYear(), getStartMonth(), getStartDay());

        calendarView.setOnDateChoiceListener(new CalendarView.OnDateChoiceListener() {
            @Override
            public void onDateChoice(CalendarView.CalendarDay day) {
                String mydata = day.formatDate().toString();
                String weekName = day.getWeekName();
                String lunarText = day.getLunarText();
                String[] strings = {mydata,weekName,lunarText};
                if ("PhoneScheduleSearchActivity".equals(fromString)){
                    openTargetActivity(strings,PhoneScheduleSearchActivity.class);
                }else if ("SearchSchedulerActivity".equals(fromString)){
                    openTargetActivity(strings,SearchSchedulerActivity.class);
                }else if("HomePageHomeActivity".equals(fromString) || "coach".equals(fromString)){
                    CoachState.userName = strings[0];
                    CoachState.userPhone = strings[2] + " (周" + strings[1] + ")";
                    finish();
                }

            }
        });

		outside_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CanlendarActivity2.this.finish();
			}
		});
	}

    /**
     * Sends the date as dataday and "lunar (week)" as lunarday, then finishes, so going back from
     * the target skips the calendar.
     */
    public void  openTargetActivity(String[] string,Class<?> clazz){
            Intent intent = new Intent(this, clazz);
            intent.putExtra("dataday",string[0]);
            intent.putExtra("lunarday", string[2]+" ("+string[1]+")");
            startActivity(intent);
            finish();
    }


    /**
     * The three getters read CoachState.userName as yyyy-MM-dd: the year from characters 0 to 3,
     * the month from 5 to 6, and the day from 8 on. When the value is null or shorter than 4
     * characters, each getter returns 0.
     */
    private int getStartYear(){
       if (CoachState.userName!=null && CoachState.userName.length() >= 4){
         return    Integer.parseInt(CoachState.userName.substring(0, 4));
       }
        return 0;
    }
    private int getStartMonth(){
        if (CoachState.userName != null && CoachState.userName.length() >= 4){
            return    Integer.parseInt(CoachState.userName.substring(5, 7));
        }
        return 0;
    }
    private int getStartDay(){
        if (CoachState.userName != null && CoachState.userName.length() >= 4){
            return    Integer.parseInt(CoachState.userName.substring(8));
        }
        return 0;
    }

	/**
	 * Mirrors CanlendarActivity: there is no enter animation, and fragment_up_out plays as this
	 * screen's exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.fragment_up_out);

	}

}
