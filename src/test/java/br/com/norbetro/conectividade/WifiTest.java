/*
 * Tests the Wi-Fi screen through the start screen's button, with the WifiManager shadow supplying
 * the connection info, the on-off state and the scan results. The status line is polled until it
 * changes, because the screen writes it from a timer thread. The network list is checked in the
 * HTML handed to the WebView after a scan-results broadcast.
 */
package br.com.norbetro.conectividade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    /**
     * The application's WifiManager, whose shadow each test configures before it opens the screen.
     */
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

    /** The timer writes the status on its own thread and hands it to the UI thread. */
    private static String statusDiferenteDe(Wifi activity, String anterior) throws InterruptedException {
        TextView status = activity.findViewById(R.id.text_conexao);
        // Polls at most 250 rounds of 20 ms, about five seconds, idling the main looper each round
        // so that text handed over by the timer is applied. After the limit the unchanged text is
        // returned, and the caller's assertion fails.
        for (int i = 0; i < 250 && status.getText().toString().equals(anterior); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    @Test
    public void mostraAConexaoEWifiDesligado() throws Exception {
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Casa");
        shadowOf(info).setLinkSpeed(54);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.7"));
        shadowOf(wifi).setConnectionInfo(info);
        ActivityController<Wifi> tela = ConectividadeTest.abrir(R.id.button_wifi, Wifi.class);
        Wifi activity = tela.get();

        String status = statusDiferenteDe(activity, "");
        // The expected text uses info.getSSID() rather than "Casa", so it follows whatever form
        // WifiInfo returns. 54 prints as 54Mbps, followed by six spaces, "ip :", two spaces and
        // the address.
        assertEquals(activity.getString(R.string.web_texto6_1) + info.getSSID() + activity.getString(R.string.web_texto6_2)
                + "54Mbps      ip :  192.168.0.7", status);

        wifi.setWifiEnabled(false);
        // Pausing and resuming with Wi-Fi now off must turn the status into web_texto6_4.
        tela.pause().resume();
        assertEquals(activity.getString(R.string.web_texto6_4), statusDiferenteDe(activity, status));
    }

    private static ScanResult rede(String ssid, int nivel) {
        // Only the SSID and the level in dBm are set; the screen is given nothing else.
        ScanResult rede = new ScanResult();
        rede.SSID = ssid;
        rede.level = nivel;
        return rede;
    }

    @Test
    public void listaAsRedesComOIconeDoSinal() {
        wifi.setWifiEnabled(true);
        List<ScanResult> redes = new ArrayList<>();
        redes.add(rede("Forte", -40));
        redes.add(rede("Regular", -60));
        redes.add(rede("<Café & Cia>", -75));
        redes.add(rede("Longe", -90));
        // An entry with an empty SSID, here at -45 dBm, must not be listed.
        redes.add(rede("", -45));
        shadowOf(wifi).setScanResults(redes);
        Wifi activity = ConectividadeTest.abrir(R.id.button_wifi, Wifi.class).get();

        // The broadcast makes the screen read the shadow's scan results; idling delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWebView.LoadDataWithBaseURL pagina = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        // The images are named relative to this base, so forte.png and the other icons load from
        // the drawable resources.
        assertEquals("file:///android_res/drawable/", pagina.baseUrl);
        String html = pagina.data;
        assertTrue(html, html.contains("Forte &nbsp;&nbsp;&nbsp;&nbsp;-40dBm <div align='right'><img src=\"forte.png\" />"));
        assertTrue(html, html.contains("Regular &nbsp;&nbsp;&nbsp;&nbsp;-60dBm<div align='right'><img src=\"regular.png\" />"));
        assertTrue(html, html.contains("&lt;Café &amp; Cia&gt; &nbsp;&nbsp;&nbsp;&nbsp;-75dBm<div align='right'><img src=\"fraco.png\" />"));
        // Levels map to icons: -40 gives forte, -60 regular, -75 fraco and -90 sem_wifi; each name
        // is HTML-escaped.
        assertTrue(html, html.contains("Longe &nbsp;&nbsp;&nbsp;&nbsp;-90dBm<div align='right'><img src=\"sem_wifi.png\" />"));
        assertFalse(html, html.contains("-45dBm"));
    }
}
