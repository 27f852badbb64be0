/*
 * Checks the live room as the page drives it through the bridge. It passes JSON to the bridge
 * methods, then checks the toasts, the RtcEngine log lines, the menu's visibility, and the member
 * list dialog's buttons together with the scripts they send back to the page. join(0) joins as a
 * student and join(1) as a teacher.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Live room, member list.
 */
public class LiveRoomTest extends AppTest {

    private static void toast(String text) {
        // Only the latest toast counts, so a test waits for each toast in turn before triggering
        // the next.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean engine(String log) {
        // Messages must match exactly: for channel 7 and uid 12, RtcEngine logs "join 7 as 12".
        return ShadowLog.getLogsForTag("RtcEngine").stream().anyMatch(l -> l.msg.equals(log));
    }

    private static MainActivity join(int isAdmin) {
        MainActivity main = main();
        bridge(main).joinRom("{\"agora_token\":\"t\",\"id\":7,\"go_user_id\":12,\"is_admin\":" + isAdmin + "}");
        return main;
    }

    @Test
    public void joinSwitchAudioChangeRoleAndLeave() {
        MainActivity main = join(0);
        View menu = main.findViewById(R.id.fab_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        toast("加入直播间成功");
        assertTrue(engine("join 7 as 12"));

        main.findViewById(R.id.fab_2).performClick();
        toast("关闭麦克风");
        assertTrue(engine("mute true"));
        main.findViewById(R.id.fab_3).performClick();
        toast("打开扬声器");
        assertTrue(engine("speakerphone true"));

        // The key is spelled acttion, as in the scripts the member list sends back.
        bridge(main).upOrDown("{\"acttion\":\"down\"}");
        toast("下麦");
        bridge(main).upOrDown("{\"acttion\":\"up\"}");
        toast("上麦");

        bridge(main).leaveRoom();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        toast("您已退出直播间");
        assertTrue(engine("leave 7"));
    }

    private static RecyclerView members(MainActivity main, String users) {
        bridge(main).showMemberDialog(users);
        // Runs the pending dialog transaction so that the dialog's view exists before it is
        // searched.
        main.getFragmentManager().executePendingTransactions();
        RecyclerView list = bridge(main).getMyMemberListDialog().getView().findViewById(R.id.rv_member);
        layout(list);
        return list;
    }

    /**
     * Measuring and laying out at 480 by 1000 makes the RecyclerView create and bind holders for
     * its rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
    }

    private static Button button(RecyclerView list, int row, int id) {
        // If the list has not been laid out since its last change, the holder can be null and this
        // throws.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /**
     * Row 1 is the only admin; rows 0 and 2 start on and off the mic.
     */
    private static final String USERS = "[{\"name\":\"阿杰\",\"is_admin\":0,\"361go_user_id\":12,\"roomAutoUpDown\":\"up\"},"
            + "{\"name\":\"王老师\",\"is_admin\":1,\"361go_user_id\":1,\"roomAutoUpDown\":\"up\"},"
            + "{\"name\":\"小芸\",\"is_admin\":0,\"361go_user_id\":13,\"roomAutoUpDown\":\"down\"}]";

    private static void tapRole(RecyclerView list, int row, String label, String sent) {
        Button role = button(list, row, R.id.btn_role);
        assertEquals(label, role.getText().toString());
        role.performClick();
        // Only the most recent script is checked, so each tap must send exactly the expected one.
        assertEquals("window.roomAutoUpDown('" + sent + "')", PageShadow.SENT.get(PageShadow.SENT.size() - 1));
    }

    @Test
    public void aTeacherPutsEachStudentOnOrOffTheMicAndRemovesThem() {
        MainActivity main = join(1);
        RecyclerView list = members(main, USERS);
        assertEquals(View.GONE, button(list, 1, R.id.btn_role).getVisibility());
        assertEquals(View.GONE, button(list, 1, R.id.btn_mute).getVisibility());

        // Row 0 starts "up", so its button reads 下麦 and sends down; after that tap it reads 上麦,
        // which the third call checks by sending up.
        tapRole(list, 0, "下麦", "{\"acttion\":\"down\",\"user_id\":[12],\"room_id\":7}");
        tapRole(list, 2, "上麦", "{\"acttion\":\"up\",\"user_id\":[13],\"room_id\":7}");
        tapRole(list, 0, "上麦", "{\"acttion\":\"up\",\"user_id\":[12],\"room_id\":7}");

        button(list, 0, R.id.btn_mute).performClick();
        // Removing row 0 drops the adapter from 3 rows to 2.
        assertEquals("window.roomGoOut('{\"user_id\":[12],\"room_id\":7}')", PageShadow.SENT.get(PageShadow.SENT.size() - 1));
        assertEquals(2, list.getAdapter().getItemCount());

        // The rows are bound again: 小芸 now reuses the teacher's row and shows both buttons.
        layout(list);
        assertEquals(View.VISIBLE, button(list, 1, R.id.btn_role).getVisibility());
        assertEquals(View.VISIBLE, button(list, 1, R.id.btn_mute).getVisibility());
    }

    @Test
    public void aStudentSeesADisabledLabel() {
        MainActivity main = join(0);
        RecyclerView list = members(main, USERS);
        Button role = button(list, 0, R.id.btn_role);
        assertEquals("下麦", role.getText().toString());
        // A student sees the label but cannot tap it, and no remove button is shown.
        assertFalse(role.isEnabled());
        assertEquals(View.GONE, button(list, 0, R.id.btn_mute).getVisibility());
    }
}
