// Part of the engine stand-in (see Engine): Photo's native methods, recorded instead of run.
package engine;

import com.netease.messiah.Photo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Photo.class)
public class ShadowPhoto {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("Photo.NativeRegisterClass");
    }

    @Implementation
    protected static void OnGetPhotoPathCallback(String path, int nWidth, int nHeight) {
        Engine.record("Photo.OnGetPhotoPathCallback", path, nWidth, nHeight);
    }
}
