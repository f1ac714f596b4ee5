/*
 * Shows a dialog for editing scheduled power-on and power-off times, either per day in five slots
 * or per weekday in seven rows, and submits them to DeviceFunctionManager. build inflates the
 * layout, wires the buttons and tabs, loads the saved list and its type, fills the other mode with
 * blank rows, and renders one row per entry. Tapping a time cell goes through showClear to
 * showSelected, which seeds a TimeSwitchDialog with a default time and accepts the pick only if
 * startTimeCheck or endTimeCheck passes. Every helper reads the list chosen by selectedType
 * through getSelectedInfo, so the active tab decides which list is validated, cleared and
 * submitted.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.selmero.reader.common.R;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.manager.DeviceFunctionManager;
import com.selmero.reader.model.bean.TimeSwitchInfo;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimingDialog extends BaseDialog {

    /**
     * Kept only so rootView() can hand the inflated layout to callers.
     */
    private View rootView;

    /**
     * Day-mode slots: the saved list when the stored type is 0, otherwise five blank slots.
     */
    private List<TimeSwitchInfo> dayInfo;
    /**
     * Weekday rows: the saved list when the stored type is 1, otherwise seven blank rows from
     * Monday to Sunday.
     */
    private List<TimeSwitchInfo> weekInfo;


    private TextView tabDay,tabWeek;
    private LinearLayout contentDay,contentWeek;
    private TextView btClear,btCancel,btConfirm;


    public TimingDialog(Context context) {
        super(context);
        build(context);
    }

    public TimingDialog(Context context, int themeResId) {
        super(context, themeResId);
        build(context);
    }

    /**
     * Views must be looked up before the lists are rendered, because createView and
     * selectedShowType write into contentDay, contentWeek and the tabs.
     */
    private void build(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.center_time_switch_dialog_layout,null);
        setContentView(rootView);
        setCancelable(true);
        // The back key can still dismiss the dialog, but taps outside it are ignored so a
        // half-filled schedule is not lost by accident.
        setCanceledOnTouchOutside(false);

        tabDay = rootView.findViewById(R.id.tab_day);
        tabWeek = rootView.findViewById(R.id.tab_week);
        contentDay = rootView.findViewById(R.id.content_day);
        contentWeek = rootView.findViewById(R.id.content_week);
        btClear = rootView.findViewById(R.id.bt_clear);
        btCancel = rootView.findViewById(R.id.bt_cancel);
        btConfirm = rootView.findViewById(R.id.bt_confirm);

        // Clearing only touches the list of the visible tab; the other mode's entries are kept.
        btClear.setOnClickListener((v)->{

            if(selectedType==0){
                clear(dayInfo);
            }else{
                clear(weekInfo);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        btCancel.setOnClickListener((v)->{
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        btConfirm.setOnClickListener((v)->{

            // checkInfos returns -1 when some row has only one of its two times set. Rows with
            // neither time set are allowed through.
            if(checkInfos()==-1){
                PluginRely.showToast("请填写完信息后提交！");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The whole selected list is passed, blank rows included. A nonzero result keeps the
            // dialog open and shows a toast saying the power-off time can't be earlier than now.
            if(DeviceFunctionManager.settingTimeSwitch(getSelectedInfo())==0){
                dismiss();
            }else{
                PluginRely.showToast("关机时间不能小于当前时间！修改后重新提交");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Tapping the tab that is already active only records the click and does not redraw.
        tabDay.setOnClickListener((v)->{
            if(selectedType==0){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            selectedShowType(0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        tabWeek.setOnClickListener((v)->{
            if(selectedType == 1){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            selectedShowType(1);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        // The stored type decides which list gets the saved data: 0 is per day, 1 is per week, and
        // -1 means neither, so both lists are built blank.
        List<TimeSwitchInfo> timeSwitchInfos = DeviceFunctionManager.getTimeSwitchInfos();
        int type = DeviceFunctionManager.getTimeSwitchType();

        // For type 1 the day tab still needs rows, so it gets five blank slots while the week tab
        // takes the saved list.
        if(type==-1||type==1){
            dayInfo = new ArrayList<>();
            dayInfo.add(new TimeSwitchInfo(0,"时段1",null,null));
            dayInfo.add(new TimeSwitchInfo(0,"时段2",null,null));
            dayInfo.add(new TimeSwitchInfo(0,"时段3",null,null));
            dayInfo.add(new TimeSwitchInfo(0,"时段4",null,null));
            dayInfo.add(new TimeSwitchInfo(0,"时段5",null,null));

            if(type==1){
                weekInfo = timeSwitchInfos;
            }
        }

        if(type==-1||type==0){

            // This works for -1 because the block above has already filled dayInfo with blank
            // slots.
            dayInfo = type==0?timeSwitchInfos:dayInfo;

            weekInfo = new ArrayList<>();
            weekInfo.add(new TimeSwitchInfo(1,"星期一",null,null));
            weekInfo.add(new TimeSwitchInfo(1,"星期二",null,null));
            weekInfo.add(new TimeSwitchInfo(1,"星期三",null,null));
            weekInfo.add(new TimeSwitchInfo(1,"星期四",null,null));
            weekInfo.add(new TimeSwitchInfo(1,"星期五",null,null));
            weekInfo.add(new TimeSwitchInfo(1,"星期六",null,null));
            weekInfo.add(new TimeSwitchInfo(1,"星期天",null,null));
        }

        // Each createView call also stores its row in the TimeSwitchInfo, and clear later depends
        // on that link.
        contentDay.removeAllViews();
        for(int i=0;i<dayInfo.size();i++){
            contentDay.addView(createView(dayInfo.get(i),i));
        }

        contentWeek.removeAllViews();
        for(int i=0;i<weekInfo.size();i++){
            contentWeek.addView(createView(weekInfo.get(i),i));
        }

        // With -1 nothing is selected here, so selectedType keeps its default of 0 and the tabs
        // keep their look from the layout.
        if(type!=-1) {
            selectedShowType(type);
        }

    }


    /**
     * The check is an exclusive-or on validity per row and stops at the first half-filled row. For
     * example, start "08:00" with end null gives -1, while both null or both set give 0.
     */
    private int checkInfos(){

        boolean hint = false;

        for(TimeSwitchInfo info:getSelectedInfo()){

            String start = info.getStart();
            String end = info.getEnd();

            //如果start、end有一个为空，条件判定失败
            if((!isTimeEffective(start)&&isTimeEffective(end))
                     ||
                    (isTimeEffective(start)&&!isTimeEffective(end))
            ){
                hint = true;
                break;
            }

        }

        return hint?-1:0;
    }


    /**
     * Relies on the row layout built by createView: child 0 is the name, 1 the start, 2 the "~"
     * and 3 the end.
     */
    private void clear(List<TimeSwitchInfo> list){
        for(TimeSwitchInfo info:list){
            info.setStart(null);
            info.setEnd(null);

            ((TextView)(info.getTagView().getChildAt(1))).setText("_ _:_ _");
            ((TextView)(info.getTagView().getChildAt(3))).setText("_ _:_ _");
        }
    }

    /**
     * Shared 15sp text style used for every cell in a row.
     */
    private TextView createTextView(){

        TextView textView = new TextView(getContext());
        textView.setTextSize(15);
        textView.setTextColor(ContextCompat.getColor(getContext(),com.selmero.reader.resources.R.color.text_one_level_color));

        return textView;
    }

    /**
     * 0 means the day tab and 1 the week tab. It is written only by selectedShowType and read by
     * every validator through getSelectedInfo.
     */
    private int selectedType;

    /**
     * index is the row's position in its list. The validators use it to find the same entry and
     * its neighbours again when a time is picked.
     */
    private View createView(TimeSwitchInfo info,int index){

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                         LinearLayout.LayoutParams.WRAP_CONTENT
                                                    );
        nameParams.rightMargin = getContext().getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_44);
        TextView nameText = createTextView();
        nameText.setText(info.getName());
        root.addView(nameText,nameParams);

        LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextView startText = createTextView();
        int padding = getContext().getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_10);
        startText.setPadding(padding,padding,padding,padding);

        // A placeholder is shown when the saved value is not a usable time.
        startText.setText((isTimeEffective(info.getStart())?info.getStart():"_ _:_ _"));
        root.addView(startText,startParams);

        startText.setOnClickListener((view)->{
            showClear(startText,0,info,index);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        separatorParams.leftMargin = getContext().getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_40);
        separatorParams.rightMargin = getContext().getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_40);
        TextView separatorText = createTextView();
        separatorText.setText("~");
        root.addView(separatorText,separatorParams);

        LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        TextView endText = createTextView();
        endText.setPadding(padding,padding,padding,padding);

        endText.setText((isTimeEffective(info.getEnd())?info.getEnd():"_ _:_ _"));
        root.addView(endText,endParams);
        // Links the model to its row so clear can reset the text without a view lookup.
        info.setTagView(root);

        endText.setOnClickListener((view)->{
            showClear(endText,1,info,index);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });



        return root;
    }



    /**
     * Compares times as minutes since midnight. Example: start 08:00 gives 480 and a picked end of
     * 08:03 gives 483; the gap of 3 is under 5, so the pick is rejected. In day mode the end must
     * also come at least 5 minutes before the start of the nearest later slot.
     */
    private boolean endTimeCheck(String end,int index){
        TimeSwitchInfo info = getSelectedInfo().get(index);
        int e = timeToMinutes(end);
        if(isTimeEffective(info.getStart())){
            int s = timeToMinutes(info.getStart());
            if(e<=s){
                PluginRely.showToast("关机时间不能小于等于开机时间！");
                return false;
            }
            if(e-s<5){
                PluginRely.showToast("关机时间和开机时间不能小于5分钟！");
                return false;
            }
        }

        if(selectedType==0){
            TimeSwitchInfo next = getNextEffectiveStartInfo(index);
            if(next!=null){
                int nextStart = timeToMinutes(next.getStart());
                if(e>nextStart){
                    PluginRely.showToast("关机时间不能大于下一时段的开机时间！");
                    return false;
                }
                // Also rejects an end equal to the next start, since that gap is 0.
                if(nextStart-e<5){
                    PluginRely.showToast("关机时间和下一时段开机时间不能小于5分钟！");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Scans forward for the first later row with both times valid and returns null if there is
     * none.
     */
    private TimeSwitchInfo getNextEffectiveInfo(int index){

        List<TimeSwitchInfo> list = getSelectedInfo();
        for(int i=index+1;i < list.size();i++){
            TimeSwitchInfo info = list.get(i);
            if(isEffectiveInfo(info)){
                return info;
            }
        }
        return null;
    }

    /**
     * Rows with no start are skipped, so endTimeCheck compares against the nearest later start,
     * not just the next row.
     */
    private TimeSwitchInfo getNextEffectiveStartInfo(int index){
        List<TimeSwitchInfo> list = getSelectedInfo();
        for(int i=index+1;i < list.size();i++){
            TimeSwitchInfo info = list.get(i);
            if(isTimeEffective(info.getStart())){
                return info;
            }
        }
        return null;
    }

    /**
     * Backward counterpart used by startTimeCheck: returns the nearest earlier row that has a
     * valid end.
     */
    private TimeSwitchInfo getPrivEffectiveEndInfo(int index){
        List<TimeSwitchInfo> list = getSelectedInfo();
        for(int i=index-1;i >= 0;i--){
            TimeSwitchInfo info = list.get(i);
            if(isTimeEffective(info.getEnd())){
                return info;
            }
        }
        return null;
    }


    /**
     * Returns the nearest earlier complete row. showSelected uses it for defaults, so half-filled
     * rows never act as a source.
     */
    private TimeSwitchInfo getPrivEffectiveInfo(int index){
        List<TimeSwitchInfo> list = getSelectedInfo();
        for(int i=index-1;i >= 0;i--){
            TimeSwitchInfo info = list.get(i);
            if(isEffectiveInfo(info)){
                return info;
            }
        }
        return null;
    }

    /**
     * Because every lookup goes through here, switching tabs changes which list each check reads.
     */
    private List<TimeSwitchInfo> getSelectedInfo(){
        return selectedType==0?dayInfo:weekInfo;
    }

    /**
     * Only checks for a non-empty string containing ":". timeToMinutes separately catches values
     * that still fail to parse.
     */
    private boolean isTimeEffective(String time){
        return !TextUtils.isEmpty(time)&&time.contains(":");
    }


    private boolean isEffectiveInfo(TimeSwitchInfo info){
        return isTimeEffective(info.getStart())&&isTimeEffective(info.getEnd());
    }

    /**
     * The active tab gets the dialog background colour and the other is cleared to 0. selectedType
     * is set last to match.
     */
    private void selectedShowType(int type){

        if(type==0){//按天
            contentDay.setVisibility(View.VISIBLE);
            contentWeek.setVisibility(View.GONE);

            tabDay.setBackgroundColor(ContextCompat.getColor(getContext(), com.selmero.reader.resources.R.color.bg_center_dialog_color));
            tabWeek.setBackgroundColor(0);
        }else{
            contentDay.setVisibility(View.GONE);
            contentWeek.setVisibility(View.VISIBLE);

            tabWeek.setBackgroundColor(ContextCompat.getColor(getContext(), com.selmero.reader.resources.R.color.bg_center_dialog_color));
            tabDay.setBackgroundColor(0);
        }

        selectedType = type;
    }


    /**
     * An empty cell goes straight to the picker. A filled cell first asks whether to clear it
     * (which 0) or enter a new time (which 1). Clearing nulls only that one end and runs no
     * validation.
     */
    private void showClear(TextView tv,int type,TimeSwitchInfo info,int index){

        if((type==0&&!isTimeEffective(info.getStart()))||
                    (type==1&&!isTimeEffective(info.getEnd()))){

            showSelected(tv,type,info,index);
            return;
        }

        CenterCommentDialog dialog = new CenterCommentDialog(getContext());
        CenterCommentDialog commentDialog = dialog.setTitle("选择")
                .setContent("清空当前选择数据，还是重新输入")
                .setLeft("清空")
                .setRight("输入")
                .showType2Clear(true, true)
                .setOnDialogClickListener((d,which,v)->{
                    d.dismiss();
                    if(which==0){

                        if(type==0){
                            info.setStart(null);
                            tv.setText("_ _:_ _");
                        }else{
                            info.setEnd(null);
                            tv.setText("_ _:_ _");
                        }

                    }else if(which==1){//输入
                        showSelected(tv,type,info,index);
                    }
                });

        commentDialog.show();
    }

    /**
     * The picker starts at the current time unless an earlier rule finds a better default. For a
     * start: the row's own start, otherwise the previous complete row's end (day) or start (week).
     * For an end: the row's own end; otherwise in day mode the row's start, and in week mode the
     * previous complete row's end or, failing that, the row's start. Example: day slot 2 is empty
     * and slot 1 is 08:00–12:00, so the start picker opens at 12:00.
     */
    private void showSelected(TextView tv,int type,TimeSwitchInfo info,int index){

        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);

        if(type==0){//0代表开机时间
            if(isTimeEffective(info.getStart())){
                String[] time = info.getStart().split(":");
                h = Integer.parseInt(time[0]);
                m = Integer.parseInt(time[1]);
            }else{
                if(index>0){//先去寻找前一个完整的时段

                    TimeSwitchInfo priv = getPrivEffectiveInfo(index);
                    if(priv!=null){
                        if(selectedType==0){//如果是按天，则去找前一时段的关机时间作为默认显示

                            String[] time = priv.getEnd().split(":");
                            h = Integer.parseInt(time[0]);
                            m = Integer.parseInt(time[1]);

                        }else{//如果是按周，则去找前一天的开机时间作为默认显示

                            String[] time = priv.getStart().split(":");
                            h = Integer.parseInt(time[0]);
                            m = Integer.parseInt(time[1]);
                        }


                    }

                }
            }

        }else if(type==1){//关机时间
            if(isTimeEffective(info.getEnd())){
                String[] time = info.getEnd().split(":");
                h = Integer.parseInt(time[0]);
                m = Integer.parseInt(time[1]);
            }else{

                if(selectedType==0){//按天显示

                    if(isTimeEffective(info.getStart())){
                        String[] time = info.getStart().split(":");//默认显示当前时段的开机时间
                        h = Integer.parseInt(time[0]);
                        m = Integer.parseInt(time[1]);
                    }

                }else{//按周显示

                     TimeSwitchInfo priv = getPrivEffectiveInfo(index);
                     if(priv!=null){

                         String[] time = priv.getEnd().split(":");//默认显示前一时段的关机时间
                         h = Integer.parseInt(time[0]);
                         m = Integer.parseInt(time[1]);
                     }else{
                         if(isTimeEffective(info.getStart())){
                             String[] time = info.getStart().split(":");//默认显示当前时段的开机时间
                             h = Integer.parseInt(time[0]);
                             m = Integer.parseInt(time[1]);
                         }
                     }
                }
            }
        }

        new TimeSwitchDialog(getContext()).setHour(h).setMinute(m)
                .setOnITimeSwitchListener((hour,minute)->{
                    // Zero-padded so stored values match the "HH:mm" form the checks parse. For
                    // example, 7 and 5 become "07:05", which is 425 minutes.
                    String time = String.format("%02d:%02d",hour,minute);
                    Logger.E("时间选择的是",time);

                    if(type==0){//开机

                        // The model and the cell change only when the check passes. A rejected
                        // pick shows a toast and leaves both as they were.
                        if(startTimeCheck(time,index)){
                            info.setStart(time);
                            tv.setText(time);
                        }

                    }else{//关机

                        if(endTimeCheck(time,index)){
                            info.setEnd(time);
                            tv.setText(time);
                        }
                    }

                }).show();

    }


    /**
     * Mirrors endTimeCheck. The start must be at least 5 minutes before the row's own end, and in
     * day mode at least 5 minutes after the nearest earlier end. Example: a previous end of 12:00
     * is 720 and a picked start of 12:03 is 723; the gap of 3 is rejected. In week mode there is
     * no neighbour check, so each weekday is judged alone.
     */
    private boolean startTimeCheck(String start,int index){

        TimeSwitchInfo info = getSelectedInfo().get(index);

        int s = timeToMinutes(start);

        if(isTimeEffective(info.getEnd())){

            int e = timeToMinutes(info.getEnd());

            if(s>=e){
                PluginRely.showToast("开机时间不能大于等于关机时间！");
                return false;
            }

            if(e-s<5){
                PluginRely.showToast("开机时间和关机时间不能小于5分钟！");
                return false;
            }

        }

        if(selectedType==0) {//按天显示
            TimeSwitchInfo priv = getPrivEffectiveEndInfo(index);
            if (priv != null) {

                int privEnd = timeToMinutes(priv.getEnd());
                if (s < privEnd) {
                    PluginRely.showToast("开机时间不能小于上一时段的关机时间！");
                    return false;
                }

                if (s - privEnd < 5) {
                    PluginRely.showToast("开机时间和上一时段关机时间不能小于5分钟！");
                    return false;
                }

            }
        }

        return true;
    }

    /**
     * Converts "HH:mm" to hour*60+min, for example "09:30" to 570. It returns -1 for an invalid
     * string or a parse failure, and hour and minute are not range-checked.
     */
    private int timeToMinutes(String time){

        if(!isTimeEffective(time)){
            return -1;
        }

        try{
            String[] parts = time.split(":");
            int hour = Integer.parseInt(parts[0]);
            int min = Integer.parseInt(parts[1]);
            return hour*60+min;
        }catch(Exception e){
            // malformed time, treated as invalid
        }
        return -1;
    }

    public View rootView() {
        return rootView;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.CENTER;
    }
}
