/*
 * Each test gets a FestivalServer rooted in its own temporary folder, started before the test and
 * stopped after it. serve and servePicture put content in place by writing a file at the path
 * fileFor gives for a URL, making any missing parent folders first.
 */
package ru.lanleza;

import android.app.Application;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import festival.FestivalServer;
import ru.lanleza.Helper.GPCacheHelper;

/** The tests that need the festival's server: its stand-in, serving the files a test writes. */
abstract class ServerTestBase {

    /**
     * JUnit creates this folder before startServer runs and deletes it after stopServer, so no
     * file written by one test is seen by the next.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    protected FestivalServer mServer;
    protected final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // GPCacheHelper is a process-wide singleton: drop the one a former test made for its own Application
        ReflectionHelpers.setStaticField(GPCacheHelper.class, "INSTANCE", null);
        mServer = new FestivalServer(mFolder.getRoot(), Integer.getInteger("festival.port"));
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    protected void serve(String url, String body) throws Exception {
        File file = mServer.fileFor(url);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    protected void servePicture(String url, int width, int height) throws Exception {
        File file = mServer.fileFor(url);
        file.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image starts with every pixel zero, so this writes an all-black PNG
        // of the given size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }
}
