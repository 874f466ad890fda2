package work.constraints;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED;
import static android.net.NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkConstraintTest {
    private final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * The result holds exactly the given capabilities, and none at all gives an empty set.
     */
    static NetworkCapabilities caps(int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int c : capabilities) {
            shadowOf(caps).addCapability(c);
        }
        return caps;
    }

    @Test
    public void activeNetworkStateReadsConnectedValidatedMeteredAndRoaming() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps(NET_CAPABILITY_VALIDATED));
        // The fields are connected, validated, metered and not roaming. Validated comes from the
        // capabilities, roaming from the network info.
        assertEquals(new NetworkState(true, true, cm.isActiveNetworkMetered(), true), NetworkStates.getActiveNetworkState(cm));
        info.setRoaming(true);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps());
        // Roaming info and capabilities without VALIDATED clear both fields.
        assertEquals(new NetworkState(true, false, cm.isActiveNetworkMetered(), false), NetworkStates.getActiveNetworkState(cm));
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network info, the state is not connected.
        assertEquals(new NetworkState(false, false, cm.isActiveNetworkMetered(), false), NetworkStates.getActiveNetworkState(cm));
    }

    @Test
    public void controllerFollowsCallbacksAndNotifiesEveryListenerOncePerChange() {
        // The direct executor runs tasks inline, but results posted to the main thread still need
        // the looper idled.
        NetworkStateController controller = new NetworkStateController(RuntimeEnvironment.getApplication(), new WorkManagerTaskExecutor(Runnable::run));
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        controller.listeners.add((ConstraintListener) first::add);
        controller.listeners.add((ConstraintListener) second::add);
        controller.startTracking();
        NetworkCallbackAdapter callback = (NetworkCallbackAdapter) shadowOf(cm).getNetworkCallbacks().iterator().next();
        NetworkCapabilities wifi = caps(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED, NET_CAPABILITY_NOT_METERED, NET_CAPABILITY_NOT_ROAMING);
        callback.onCapabilitiesChanged(cm.getActiveNetwork(), wifi);
        // Equal capabilities a second time must not notify again.
        callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED, NET_CAPABILITY_NOT_METERED, NET_CAPABILITY_NOT_ROAMING));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(new NetworkState(true, true, false, true)), first);
        shadowOf(cm).setActiveNetworkInfo(null);
        // onLost reads the state back from the manager, which now has no active network.
        callback.onLost(cm.getActiveNetwork());
        shadowOf(getMainLooper()).idle();
        // INTERNET alone means connected, but not validated, metered and roaming.
        callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps(NET_CAPABILITY_INTERNET));
        shadowOf(getMainLooper()).idle();
        NetworkState lost = NetworkStates.getActiveNetworkState(cm);
        assertEquals(List.of(new NetworkState(true, true, false, true), lost, new NetworkState(true, false, true, false)), second);
        assertEquals(first, second);
        // readState reads the manager, not the last callback, so it still gives the lost state.
        assertEquals(controller.readState(), lost);
        controller.stopTracking();
        // stopTracking unregisters the callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
