/*
 * Shows a list of peers, passed in through the fragment arguments, in a dialog. A tap dismisses
 * the dialog and then acts on the chosen peer. With type "init" it opens ChatActivity carrying the
 * peer id. With type "chat" it begins a session through IMChatManager. The view is inflated once
 * and reused. Showing and dismissing both skip the saved-state check, and show sets two private
 * DialogFragment fields by reflection before adding itself.
 */
package com.fendabex.android.invest.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.moor.imkf.IMChatManager;
import com.moor.imkf.OnSessionBeginListener;
import com.moor.imkf.model.entity.Peer;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.SevenMoorModel;
import com.fendabex.android.invest.ui.customer.adapter.PeerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PeerDialog extends AppCompatDialogFragment {
    private View rootView;
    private ListView listView;
    private List<Peer> peers = new ArrayList<>();
    private PeerAdapter adapter;
    private String type;
    private SevenMoorModel.CustomField customField;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view recreation, so setupViews and the argument reads run only on the
        // first inflation. Later calls detach the view from its old parent before returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kf_dialog_investigate, null);
            setupViews();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void setupViews() {
        listView = rootView.findViewById(R.id.investigate_list);
        TextView title = rootView.findViewById(android.support.v4.R.id.title);
        title.setText("选择技能组");

        Bundle arguments = getArguments();
        // Arguments must be set and must hold a serializable "Peers" list. If getArguments returns
        // null, this line throws a NullPointerException.
        peers = (List<Peer>) arguments.getSerializable("Peers");
        customField = (SevenMoorModel.CustomField) arguments.getSerializable("customField");
        type = arguments.getString("type");

        adapter = new PeerAdapter(getActivity(), peers);
        listView.setAdapter(adapter);

        // Any other type, including null, attaches no click listener, so tapping a row does
        // nothing.
        if ("init".equals(type)) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    // The peer is read back from the adapter by position, so it matches the list
                    // passed to PeerAdapter.
                    Peer item = (Peer) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("PeerId", item.getId());
                    intent.putExtra("type", "peedId");
                    // customField is forwarded only when the caller supplied one in the arguments.
                    if (customField != null)//发送
                        intent.putExtra("customField", customField);
                    startActivity(intent);
                }
            });
        } else if ("chat".equals(type)) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    Peer item = (Peer) parent.getAdapter().getItem(position);
                    startSession(item.getId());
                }
            });
        }
    }

    private void startSession(String peedId) {
        // Both callbacks are empty, so the caller is not told whether the session began.
        IMChatManager.getInstance().beginSession(peedId, new OnSessionBeginListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    public void showDialog(FragmentManager fragmentManager) {
        // All dialogs shown this way share the fixed tag "PeerDialog".
        show(fragmentManager, "PeerDialog");
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            //修改源码mDismissed变量的值.
            Class cls = Class.forName("android.support.v4.app.DialogFragment");

            // super.show is not called, so these DialogFragment fields are set here directly. If a
            // field name is not found, the exception is printed and the transaction below still
            // runs.
            Field mDismissedField = cls.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);

            Field mShownByMeField = cls.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
        // where a plain commit would throw IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // While the fragment is detached from an activity, dismiss does nothing.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
