package com.velsavia;
import androidx.recyclerview.widget.RecyclerView;
import com.velsavia.activity.ActivityHomeSub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class HomeDbgTest {
    @Test public void dbg() {
        Host h = new Host();
        long t0 = System.currentTimeMillis();
        h.launchApp(); System.out.println("DBG launch " + (System.currentTimeMillis() - t0));
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) if (e.getKey().getState() == Thread.State.RUNNABLE && e.getValue().length > 0) System.out.println("DBG thread " + e.getKey().getName() + " " + e.getValue()[0] + " / " + (e.getValue().length > 3 ? e.getValue()[3] : ""));
        h.waitFor(1.6); System.out.println("DBG wait " + (System.currentTimeMillis() - t0));
        h.tap("btn_skip"); System.out.println("DBG skip " + (System.currentTimeMillis() - t0));
        ActivityHomeSub home = h.current(ActivityHomeSub.class);
        RecyclerView list = home.findViewById(R.id.today_test_recyclerview);
        System.out.println("DBG rv " + list.getWidth() + "x" + list.getHeight() + " children " + list.getChildCount() + " items " + list.getAdapter().getItemCount() + " layoutReq " + list.isLayoutRequested());
        System.out.println("DBG decor " + home.getWindow().getDecorView().getWidth() + " " + home.getWindow().getDecorView().isLayoutRequested());
        for (String s : h.texts()) System.out.println("DBG " + s);
        h.tap("iv_preparation"); System.out.println("DBG prep " + (System.currentTimeMillis() - t0));
        h.tap("iv_today_section"); System.out.println("DBG today " + (System.currentTimeMillis() - t0));
    }
}
