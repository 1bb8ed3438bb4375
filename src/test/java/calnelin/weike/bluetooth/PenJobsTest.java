package calnelin.weike.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.util.List;

public class PenJobsTest extends PenTestBase {

    @Test
    public void opensSession() throws Exception {
        openSession();
        System.out.println(settle());
    }
}
