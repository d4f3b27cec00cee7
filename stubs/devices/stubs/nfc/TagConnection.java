// Stand-in for the phone's tag connection under Robolectric (@Config(shadows = { TagConnection.class, TagConnection.OfNfcA.class, TagConnection.OfNdef.class })): connect() and close() of a tag technology take and free the tag as Android's do, so Ndef works beside NfcA.
package stubs.nfc;

import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class TagConnection {
    @RealObject
    private Object technology;
    private boolean connected;

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void connect() throws IOException {
        // Unlike Android, this never asks the tag service, so a lost tag connects too.
        int selected = ReflectionHelpers.getField(technology, "mSelectedTechnology");
        if (tag().getConnectedTechnology() != selected && !tag().setConnectedTechnology(selected))
            throw new IOException("Only one TagTechnology can be connected at a time.");
        connected = true;
    }

    @Implementation
    protected void close() {
        // Android's close() first resets timeouts and reconnects through the tag service; this one
        // does not.
        connected = false;
        tag().setTechnologyDisconnected();
    }

    private Tag tag() {
        return ReflectionHelpers.getField(technology, "mTag");
    }

    /** Gives NfcA objects this shadow (Robolectric keeps a subclass's earlier shadow otherwise). */
    @Implements(NfcA.class)
    public static class OfNfcA extends TagConnection {
    }

    @Implements(Ndef.class)
    public static class OfNdef extends TagConnection {
    }
}
