/*
 * Shows a list of agents fetched from the server and returns the tapped agent's id and nickname to
 * the caller as an activity result. A caller launches it through startFromResult. afterOnCreate
 * then builds the adapter over mUsers, shows progress and requests the list. The HTTP callback
 * fills mUsers and, on success or failure, posts an AgentListData event. The main-thread
 * subscriber then chooses between agent rows and one full-size empty placeholder and refreshes the
 * adapter. Row click listeners are cached per user id and are cleared when the list reloads and
 * when the screen is destroyed.
 */
package com.bratetix.onetwo.module.identity.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.iden.Agent;
import com.bratetix.onetwo.pojo.iden.AgentListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgentChooseActivity extends BaseActivity {

    private ImageView iv_back;

    private ArrayList<Agent> mUsers;
    private AgentAdapter mAdapter;
    private MyRecyclerView rv_agents;
    private HashMap<String, ItemClickListener> mUserInfoListeners;
    private AgentListData agentListData = new AgentListData();
    /**
     * Starts true and is set only in onListDataChange. The adapter reads it to pick the layout,
     * the view type and the binding, so it must be set before notifyDataSetChanged runs.
     */
    private boolean haveListData = true;

    /**
     * Reuses the caller's intent when one is given, so its extras reach this screen. The request
     * code is 17 when started from an Activity and 15 from a Fragment, and the caller must match
     * it when reading the result.
     */
    public static void startFromResult(Activity act, Intent intent) {
        if (intent == null) {
            intent = new Intent(act, AgentChooseActivity.class);
        } else {
            intent.setClass(act, AgentChooseActivity.class);
        }
        act.startActivityForResult(intent, 17);
    }

    public static void startFromResult(Fragment act, Intent intent) {
        if (intent == null) {
            intent = new Intent(act.getActivity(), AgentChooseActivity.class);
        } else {
            intent.setClass(act.getActivity(), AgentChooseActivity.class);
        }
        act.startActivityForResult(intent, 15);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agentchoose);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy. Registration has to come before the list
        // request, so that the event posted by its callback has a subscriber.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must come before getAgentList, because the callback writes into mUsers and the
        // subscriber notifies mAdapter.
        initList();
        showProgress();
        getAgentList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rv_agents = (MyRecyclerView) findViewById(R.id.rv_agents);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mAdapter = new AgentAdapter(this, mUsers);
        rv_agents.setLayoutManager(new LinearLayoutManager(this));
        rv_agents.setAdapter(mAdapter);
    }

    private void getAgentList() {
        // The request sends no parameters; the URL ends in "?" with an empty query.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "ajax/get_all_agent.php?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable strMsg) {
                dismissProgress();
                // A failure still posts the event, so an empty mUsers switches the screen to the
                // empty layout.
                EventBus.getDefault().post(agentListData);
            }

            @Override
            public void onSuccess(String result) {

                try {
                    Gson gson = new Gson();
                    AgentListResponse response = gson.fromJson(result, AgentListResponse.class);
                    // mUsers is replaced only when result is "200"; any other code leaves the old
                    // contents in place. A parse error or null field throws into the empty catch,
                    // but progress is still dismissed and the event still posted.
                    if (response.result.equals("200")) {
                        ArrayList<Agent> list = response.content;
                        mUsers.clear();
                        // Cached listeners capture the old Agent objects, so they are dropped
                        // whenever the list is refilled.
                        clearItemListener();
                        if (list != null && list.size() != 0) {
                            mUsers.addAll(list);
                        }
                    }
                } catch (Exception e) {
                }
                dismissProgress();
                EventBus.getDefault().post(agentListData);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(AgentListData data) {
        // With no agents, one null entry is added so the adapter has a single item to draw as the
        // empty placeholder, and haveListData switches the layout.
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the listener cached under code, or creates one bound to agent. With duplicate codes
     * the first agent wins: two rows with userid "5" both return the first bound row's agent.
     */
    private ItemClickListener addItemListener(String code, Agent agent) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(code);
        if (listener == null) {
            listener = new ItemClickListener(agent);
            mUserInfoListeners.put(code, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class AgentAdapter extends BaseAdapter {

        public AgentAdapter(Context context, ArrayList<Agent> list) {
            super(context, list);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((AgentViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View t, int viewType) {
            return newViewHolder(parent, t, viewType);
        }

        protected AgentViewHolder newViewHolder(ViewGroup parent, View t, int viewType) {
            return new AgentViewHolder(t);
        }

        protected void bindViewHolder(AgentViewHolder holder, int position) {
            // In list mode a null item is skipped, so a recycled row keeps its old text and
            // listener.
            if (haveListData) {
                Agent a = (Agent) getItem(position);
                if (a != null) {
                    holder.tvAgent.setText(a.nickname + "(" + a.usernumber + ")");
                    holder.itemView.setOnClickListener(addItemListener(a.userid, a));
                }
            } else {
                // Stretches the placeholder to the RecyclerView's current size so it fills the
                // screen. If the view has not been laid out yet, both sizes are 0.
                holder.itemView.getLayoutParams().height = rv_agents.getHeight();
                holder.itemView.getLayoutParams().width = rv_agents.getWidth();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only one view type is in use at a time, so rows are recycled only within the current
            // mode.
            if (haveListData) {
                return 0;
            }
            return 1;//如果没数据，则显示空布局
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_agent_list, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
        }
    }


    private class AgentViewHolder extends RecyclerView.ViewHolder {

        public TextView tvAgent;

        public AgentViewHolder(View itemView) {
            super(itemView);
            tvAgent = (TextView) itemView.findViewById(R.id.tv_agent);
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        private Agent agent;

        public ItemClickListener(Agent agent) {
            this.agent = agent;
        }

        @Override
        public void onClick(View v) {
            // The result carries userid under "code" and nickname under "name"; finish hands it
            // back to the caller under the request code chosen in startFromResult.
            Intent intent = new Intent();
            intent.putExtra("code", agent.userid);
            intent.putExtra("name", agent.nickname);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
