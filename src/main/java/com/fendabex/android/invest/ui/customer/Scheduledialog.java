/*
 * Lists the entrance nodes of a schedule as numbered rows and, on a tap, opens ChatActivity in
 * schedule mode for the chosen node. The arguments must carry the "Schedules" list plus
 * "scheduleId" and "processId"; these are read once in onCreateView and captured by the click
 * listener. show(FragmentManager) adds the dialog under a fixed tag.
 */
package com.fendabex.android.invest.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.moor.imkf.model.entity.ScheduleConfig;
import com.fendabex.android.invest.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排班有多个咨询入口时让用户选择一个，选中后以该入口的节点打开在线客服。
 * 参数："Schedules"（入口列表）、"scheduleId"、"processId"。
 */
public class Scheduledialog extends AppCompatDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kf_dialog_investigate, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText("选择咨询入口");

        Bundle arguments = getArguments();
        // The list must be present in the arguments, since entrances.size() is called on it below.
        final List<ScheduleConfig.EntranceNodeBean.EntrancesBean> entrances =
                (List<ScheduleConfig.EntranceNodeBean.EntrancesBean>) arguments.getSerializable("Schedules");
        final String scheduleId = arguments.getString("scheduleId");
        final String processId = arguments.getString("processId");

        // Labels count from one, so three entrances show as entrance rows 1 to 3, and the tapped
        // row position indexes entrances directly.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < entrances.size(); i++) {
            labels.add("咨询入口 " + (i + 1));
        }
        ListView listView = rootView.findViewById(R.id.investigate_list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is dismissed before the chat starts; the state-loss variant lets it close
            // even after the host state has been saved.
            dismissAllowingStateLoss();
            ScheduleConfig.EntranceNodeBean.EntrancesBean node = entrances.get(position);
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("type", "schedule");
            intent.putExtra("scheduleId", scheduleId);
            intent.putExtra("processId", processId);
            // The node's getProcessTo value becomes currentNodeId, which ChatActivity passes to
            // beginScheduleSession together with scheduleId and processId.
            intent.putExtra("currentNodeId", node.getProcessTo());
            intent.putExtra("processType", node.getProcessType());
            startActivity(intent);
        });
        return rootView;
    }

    /**
     * A fixed tag lets the manager find this dialog by name.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "Scheduledialog");
    }
}
