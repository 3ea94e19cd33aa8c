/*
 * Stand-in for the 7moor customer-service SDK's IMChatManager (com.moor.imkf), which no registry
 * serves. No chat server is rebuilt: the data file imkf-server.json beside this class (on the
 * class path) holds the server's accounts, keyed by access id. init connects to the account of the
 * given access id and fails for an unknown one; getPeers and beginSession answer from that
 * account's peers, beginScheduleSession from its schedule. Answers arrive on the main thread.
 */
package com.moor.imkf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.moor.imkf.db.dao.InfoDao;
import com.moor.imkf.model.entity.Peer;
import com.moor.imkf.model.entity.ScheduleConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.UUID;

public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();
    private InitListener initListener;

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    public void setOnInitListener(InitListener listener) {
        initListener = listener;
    }

    /** The receiver action, user name and user id would only name the user to a real server. */
    public void init(Context context, String receiverAction, String accessId, String userName, String userId) {
        final JsonObject account = accessId == null ? null : readAccounts().getAsJsonObject(accessId);
        InfoDao.getInstance().saveConnection(account == null ? null : UUID.randomUUID().toString(), account);
        final InitListener listener = initListener;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (account != null) {
                listener.oninitSuccess();
            } else {
                listener.onInitFailed();
            }
        });
    }

    public void getPeers(final GetPeersListener listener) {
        final List<Peer> peers = peers();
        post(() -> {
            if (peers == null) {
                listener.onFailed();
            } else {
                listener.onSuccess(peers);
            }
        });
    }

    /** Succeeds for a peer of the connected account. */
    public void beginSession(String peerId, final OnSessionBeginListener listener) {
        boolean known = false;
        List<Peer> peers = peers();
        if (peers != null) {
            for (Peer peer : peers) {
                known |= peer.getId().equals(peerId);
            }
        }
        post(known ? listener::onSuccess : listener::onFailed);
    }

    /** Succeeds for the node that an entrance of the connected account's schedule leads to. */
    public void beginScheduleSession(String scheduleId, String processId, String nodeId, final OnSessionBeginListener listener) {
        boolean known = false;
        JsonObject account = InfoDao.getInstance().getAccount();
        ScheduleConfig config = account == null ? null : new Gson().fromJson(account.get("scheduleConfig"), ScheduleConfig.class);
        if (config != null && config.getScheduleId().equals(scheduleId) && config.getProcessId().equals(processId)) {
            for (ScheduleConfig.EntranceNodeBean.EntrancesBean entrance : config.getEntranceNode().getEntrances()) {
                known |= entrance.getProcessTo().equals(nodeId);
            }
        }
        post(known ? listener::onSuccess : listener::onFailed);
    }

    private static List<Peer> peers() {
        JsonObject account = InfoDao.getInstance().getAccount();
        return account == null ? null : new Gson().fromJson(account.get("peers"), new TypeToken<List<Peer>>() {
        }.getType());
    }

    private static JsonObject readAccounts() {
        try (Reader reader = new InputStreamReader(IMChatManager.class.getResourceAsStream("imkf-server.json"), "UTF-8")) {
            return new JsonParser().parse(reader).getAsJsonObject().getAsJsonObject("accounts");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
