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
 * J17 live room, J18 member list.
 */
public class LiveRoomTest extends AppTest {

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean engine(String log) {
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
        main.getFragmentManager().executePendingTransactions();
        RecyclerView list = bridge(main).getMyMemberListDialog().getView().findViewById(R.id.rv_member);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
        return list;
    }

    private static Button button(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static final String USERS = "[{\"name\":\"王老师\",\"is_admin\":1,\"361go_user_id\":1,\"roomAutoUpDown\":\"up\"},"
            + "{\"name\":\"小明\",\"is_admin\":0,\"361go_user_id\":12,\"roomAutoUpDown\":\"up\"}]";

    @Test
    public void aTeacherPutsAStudentOffTheMicAndRemovesThem() {
        MainActivity main = join(1);
        RecyclerView list = members(main, USERS);
        assertEquals(View.GONE, button(list, 0, R.id.btn_role).getVisibility());
        assertEquals(View.GONE, button(list, 0, R.id.btn_mute).getVisibility());

        Button role = button(list, 1, R.id.btn_role);
        assertEquals("下麦", role.getText().toString());
        role.performClick();
        assertEquals("window.roomAutoUpDown('{\"acttion\":\"down\",\"user_id\":[12],\"room_id\":7}')",
                PageShadow.SENT.get(PageShadow.SENT.size() - 1));

        button(list, 1, R.id.btn_mute).performClick();
        assertEquals("window.roomGoOut('{\"user_id\":[12],\"room_id\":7}')", PageShadow.SENT.get(PageShadow.SENT.size() - 1));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aStudentSeesADisabledLabel() {
        MainActivity main = join(0);
        RecyclerView list = members(main, USERS);
        Button role = button(list, 1, R.id.btn_role);
        assertEquals("下麦", role.getText().toString());
        assertFalse(role.isEnabled());
        assertEquals(View.GONE, button(list, 1, R.id.btn_mute).getVisibility());
    }
}
