/*
 * Builds the discovery tab. It inflates a menu layout, then in onActivityCreated finds each menu
 * row through the host activity and wires it to open a screen. Five rows share the fragment's own
 * onClick, which switches on the view id to pick the target activity, while the micro-lesson row
 * has its own listener that opens VodActivity. The application object is fetched in onCreate, so
 * the web-app row can read the session key at click time.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;

public class FoundFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set in onCreate; onClick reads the session key from its shared preferences, so it must be
     * set before any click.
     */
    MyApp myApp;
    private RelativeLayout btn_send_homework;
    private RelativeLayout btn_send_notice;
    private RelativeLayout btn_send_teacher_notice;
    private RelativeLayout btn_status_report;
    private RelativeLayout btn_wkb;
    //应用情况
    private RelativeLayout btn_webapp;
    private TextView tv_Title;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myApp=(MyApp)getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_found,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Lookups go through the activity; by this callback the fragment's view is in the
        // activity's hierarchy, so the ids resolve. A missing id would throw a
        // NullPointerException on the next line.
        btn_send_homework=(RelativeLayout)getActivity().findViewById(R.id.id_found_btn_homework);
        btn_send_homework.setOnClickListener(this);
        btn_send_notice=(RelativeLayout)getActivity().findViewById(R.id.id_found_btn_notice);
        btn_send_notice.setOnClickListener(this);
        //发送公告
        btn_send_teacher_notice=(RelativeLayout)getActivity().findViewById(R.id.id_found_btn_teacher_notice);
        btn_send_teacher_notice.setOnClickListener(this);
        //应用情况
        btn_webapp=(RelativeLayout)getActivity().findViewById(R.id.id_found_btn_webapp);
        btn_webapp.setOnClickListener(this);
        //初始化标题栏
        View top=getActivity().findViewById(R.id.id_top_bar_include_found);
        tv_Title=(TextView)top.findViewById(R.id.id_action_bar_title);
        tv_Title.setText(R.string.found);
        //状态上报
        btn_status_report=(RelativeLayout)getActivity().findViewById(R.id.id_found_btn_status_report);
        btn_status_report.setOnClickListener(this);
        //微课
        btn_wkb=(RelativeLayout)getActivity().findViewById(R.id.id_found_btn_wkb);
        // This row bypasses the shared onClick switch, so that switch has no case for it.
        btn_wkb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent wkIntent=new Intent(getActivity(),VodActivity.class);
                startActivity(wkIntent);
            }
        });
    }

    /**
     * Only delegates to the superclass; the application object is taken in onCreate instead.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_found_btn_homework://发送作业
                Intent sendHomeworkIntent=new Intent(getActivity(), SendHomeWork.class);
                getActivity().startActivity(sendHomeworkIntent);
                break;
            case R.id.id_found_btn_notice://发送通知
                Intent sendNoticeIntent=new Intent(getActivity(),SendNotice.class);
                getActivity().startActivity(sendNoticeIntent);
                break;
            case R.id.id_found_btn_webapp://应用情况
                Intent webappIntent=new Intent(getActivity(),WebAppActivity.class);
                // The page URL is built at click time from the current session key with
                // surrounding whitespace trimmed. WebAppActivity receives the URL under OPEN_URL
                // and its header text under TITLE.
                webappIntent.putExtra("OPEN_URL","https://webapi.school-portal.example/yunsiku_webapp/app/teacher/setup_report/"+myApp.getMySharedPreference().getSessionKey().trim()+"/1");
                webappIntent.putExtra("TITLE","应用情况");
                getActivity().startActivity(webappIntent);
                break;
            case R.id.id_found_btn_status_report:
                Intent statusRepostIntent=new Intent(getActivity(),StatusReportActivity.class);
                getActivity().startActivity(statusRepostIntent);
                break;
            //发送公告
            case R.id.id_found_btn_teacher_notice:
                Intent sendTeacherNoticeIntent=new Intent(getActivity(),SendTeacherNotice.class);
                getActivity().startActivity(sendTeacherNoticeIntent);
                break;
        }
    }
}
