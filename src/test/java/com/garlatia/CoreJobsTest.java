/*
 * Exercises the node tree, device commands and traffic counters against an account seeded through
 * TestSupport. Each test seeds JSON, then calls the utility classes directly; reloadNodeList must
 * run before the app's node lists hold anything, and command replies arrive only once the main
 * looper is run.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.garlatia.TestSupport.idleUntil;

import android.os.Handler;
import android.os.Looper;

import com.Player.Core.CoustomFun.Entity.CFResponse;
import com.eyeview.R;
import com.garlatia.entity.IModel;
import com.garlatia.entity.json.ReqDevAbilityLevel;
import com.garlatia.entity.PlayNode;
import com.garlatia.utils.DevCommandSender;
import com.garlatia.utils.NodeUtils;
import com.garlatia.utils.PermissionUtil;
import com.garlatia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * Format template for one node; the placeholders in order are node_id, parent_id, name,
     * node_type, dev_type, umid, channels and channel, while conn_mode and state are fixed.
     */
    private static final String NODE = "{\"node_id\":\"%s\",\"parent_id\":\"%s\",\"name\":\"%s\",\"node_type\":%d,"
            + "\"dev_type\":%d,\"conn_mode\":2,\"umid\":\"%s\",\"channels\":%d,\"channel\":%d,\"state\":1}";

    /** An account with a directory holding a two-channel recorder, and a camera at the root. */
    private AppMain loggedInApp() throws Exception {
        // Parent ids link the tree: "0" marks a root entry, the recorder hangs under node 1 and
        // its channels under node 2, numbered 0 and 1 within the recorder.
        String nodes = String.format(NODE, "1", "0", "Home", 0, 0, "", 0, 0)
                + "," + String.format(NODE, "2", "1", "Recorder", 1, 2, "UM0002", 2, 0)
                + "," + String.format(NODE, "3", "2", "CH1", 2, 2, "UM0002", 2, 0)
                + "," + String.format(NODE, "4", "2", "CH2", 2, 2, "UM0002", 2, 1)
                + "," + String.format(NODE, "5", "0", "Cam", 2, 1, "UM0005", 1, 0);
        // current_user makes demo the logged in account; the device entry for UM0002 supplies the
        // reply that commands to the recorder's channels get back.
        TestSupport.seed("{\"current_user\":\"demo\",\"accounts\":[{\"user\":\"demo\",\"password\":\"1\","
                + "\"nodes\":[" + nodes + "]}],\"devices\":[{\"umid\":\"UM0002\",\"user\":\"admin\",\"password\":\"\","
                + "\"functions\":{\"109\":{\"Talk_Local\":[1,0]}}}]}");
        return (AppMain) RuntimeEnvironment.getApplication();
    }

    @Test
    public void reloadedTreeFindsNodesAndTheChannelsToPlay() throws Exception {
        AppMain app = loggedInApp();
        NodeUtils.reloadNodeList(app.getPlayerClient(), app);
        List<PlayNode> nodes = app.getPlayNodes();
        assertEquals(5, nodes.size());
        PlayNode recorder = NodeUtils.findPlayNode(nodes, "2");
        assertTrue(recorder.IsDvr());
        assertNull(NodeUtils.findPlayNode(nodes, "99"));
        // For a recorder the nodes to play are its channel children in tree order, not the
        // recorder itself.
        List<PlayNode> toPlay = NodeUtils.getNodesToPlay(recorder, nodes);
        assertEquals(2, toPlay.size());
        assertEquals("CH1", toPlay.get(0).getName());
        assertEquals("CH2", toPlay.get(1).getName());
        // The channels show only once the recorder is expanded.
        assertEquals(3, app.getVisibleNodes().size());
        recorder.isExanble = true;
        assertEquals(5, app.getVisibleNodes().size());
        assertSame(recorder, app.getVisibleNodes().get(1));
    }

    @Test
    public void commandAnswersOnTheHandlerWithTheDeviceReplyOrAFailureText() throws Exception {
        loggedInApp();
        ReqDevAbilityLevel request = new ReqDevAbilityLevel();
        request.setOperation(109);
        request.setRequest_Type(0);
        // Both listeners write here from the handler's thread, the main looper that idleUntil
        // runs; slot 0 is the known channel, slot 1 the unknown node.
        final Object[] answers = new Object[2];
        Handler handler = new Handler(Looper.getMainLooper());
        DevCommandSender.sendCommand("3", request.toBytes(), handler, new IModel.ResultListener() {
            public void onSucceed(Object result) {
                answers[0] = result;
            }

            public void onFailed(Object errorInfo) {
                answers[0] = errorInfo;
            }
        });
        // Node "99" is not in the tree, so the sender fails and passes the connect_fail string id
        // as errorInfo.
        DevCommandSender.sendCommand("99", request.toBytes(), handler, new IModel.ResultListener() {
            public void onSucceed(Object result) {
                answers[1] = result;
            }

            public void onFailed(Object errorInfo) {
                answers[1] = errorInfo;
            }
        });
        idleUntil(() -> answers[0] != null && answers[1] != null);
        CFResponse reply = (CFResponse) answers[0];
        assertTrue(reply.responseJson, reply.responseJson.contains("\"Talk_Local\":[1,0]"));
        assertEquals(R.string.connect_fail, answers[1]);
    }

    @Test
    public void saveDataCountAddsToTheThreeCounts() {
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // Two calls must add up: 1000 + 24 gives 1024 in each of the day, month and history
        // counts, so the method adds to the stored totals rather than replacing them.
        PermissionUtil.saveDataCount(app, 1000L);
        PermissionUtil.saveDataCount(app, 24L);
        assertEquals(1024L, PrefUtils.getLong(app, "day_data", 0L));
        assertEquals(1024L, PrefUtils.getLong(app, "month_data", 0L));
        assertEquals(1024L, PrefUtils.getLong(app, "history_data", 0L));
    }
}
