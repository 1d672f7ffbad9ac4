/*
 * Drives the Bluetooth screen under Robolectric through the start screen's button. Before every
 * test the shadow adapter is enabled and named, and the Android 12 Bluetooth permissions are
 * granted. Discovered devices are faked by broadcasting ACTION_FOUND with a shadow device. The
 * HTML the screen handed to its WebView is then read back from the shadow. The tests cover a
 * missing or disabled adapter, the listing and escaping of found devices, and a discovery that
 * ends with nothing found.
 */
package br.com.norbetro.conectividade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * The default adapter, fetched again by the setup before each test; its name reappears in the
     * header text that the listing test checks.
     */
    private BluetoothAdapter adaptador;

    @Before
    public void dispositivo() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        adaptador.setName("Meu telefone");
    }

    private static String pagina(Bluetooth activity) {
        // Idling runs queued broadcast deliveries and posts so the WebView holds the latest page.
        // This reads the page last passed to loadData, not the one passed to loadDataWithBaseURL
        // that the listing test reads.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) activity.findViewById(R.id.webview_bluetooth)).getLastLoadData().data;
    }

    private static void encontrado(String nome, String endereco, int tipo, int classe, int pareamento) {
        BluetoothDevice aparelho = ShadowBluetoothDevice.newInstance(endereco);
        shadowOf(aparelho).setName(nome);
        shadowOf(aparelho).setType(tipo);
        shadowOf(aparelho).setBondState(pareamento);
        // BluetoothClass has no public constructor, so reflection builds one from the int; passing
        // a major-class constant makes it the device's major class.
        shadowOf(aparelho).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, classe)));
        // The broadcast reaches the screen's receiver only once the main looper is idled, so
        // callers idle before reading the page.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, aparelho));
    }

    @Test
    public void semAdaptadorOuDesligado() {
        // Without Bluetooth support the shadow's getDefaultAdapter returns null, which the screen
        // answers with the blt_enable toast. Support is turned back on before the second screen is
        // opened.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Bluetooth semAdaptador = ConectividadeTest.abrir(R.id.button_bluetooth, Bluetooth.class).get();
        assertTrue(ShadowToast.showedToast(semAdaptador.getString(R.string.blt_enable)));

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Bluetooth desligado = ConectividadeTest.abrir(R.id.button_bluetooth, Bluetooth.class).get();
        // A present but disabled adapter makes the screen ask the user to enable it, through an
        // activity started for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(desligado).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void listaOsAparelhosEncontrados() {
        // Sets the device address that the header text below is expected to end with.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "bluetooth_address", "00:11:22:33:44:55");
        Bluetooth activity = ConectividadeTest.abrir(R.id.button_bluetooth, Bluetooth.class).get();

        // The header is web_texto2, seven spaces and the adapter name, then five spaces, a dash,
        // five spaces and the address.
        assertEquals(activity.getString(R.string.web_texto2) + "       Meu telefone     -     00:11:22:33:44:55",
                ((TextView) activity.findViewById(R.id.text_bluetooth)).getText().toString());
        String espera = shadowOf((WebView) activity.findViewById(R.id.webview_bluetooth)).getLastLoadDataWithBaseURL().data;
        // Before any device arrives, the page shows web_texto3 with an animated progress image,
        // and discovery has already been started on the adapter.
        assertTrue(espera, espera.contains(activity.getString(R.string.web_texto3)) && espera.contains("progress_bar.gif"));
        assertTrue(adaptador.isDiscovering());

        // The apostrophe and angle brackets check escaping: the page must show &#39;, &lt; and
        // &gt; in their place.
        encontrado("Fone d'Ana <JBL>", "AA:BB:CC:DD:EE:01", BluetoothDevice.DEVICE_TYPE_CLASSIC,
                BluetoothClass.Device.Major.AUDIO_VIDEO, BluetoothDevice.BOND_NONE);
        encontrado("Relógio", "AA:BB:CC:DD:EE:02", BluetoothDevice.DEVICE_TYPE_LE,
                BluetoothClass.Device.Major.WEARABLE, BluetoothDevice.BOND_NONE);
        encontrado("Pareado", "AA:BB:CC:DD:EE:03", BluetoothDevice.DEVICE_TYPE_DUAL,
                BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_BONDED);

        shadowOf(Looper.getMainLooper()).idle();
        String html = shadowOf((WebView) activity.findViewById(R.id.webview_bluetooth)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(activity.getString(R.string.web_texto5)));
        // Each row is the escaped name, six non-breaking spaces, the address and a line break.
        // Then come six more spaces, the bold type in brackets and the bold major-class label,
        // here dvc_01 for audio-video.
        assertTrue(html, html.contains("Fone d&#39;Ana &lt;JBL&gt;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;AA:BB:CC:DD:EE:01<br>"
                + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>(Classic)</b>&nbsp;&nbsp<b>" + activity.getString(R.string.dvc_01) + "</b>"));
        assertTrue(html, html.contains("Relógio&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;AA:BB:CC:DD:EE:02<br>"
                + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>(LE)</b>&nbsp;&nbsp<b>" + activity.getString(R.string.dvc_010) + "</b>"));
        // A bonded device is left out of the list even though discovery reported it.
        assertFalse(html, html.contains("Pareado"));
    }

    @Test
    public void descobertaTerminadaSemAparelhos() {
        Bluetooth activity = ConectividadeTest.abrir(R.id.button_bluetooth, Bluetooth.class).get();

        // Finishing discovery with no ACTION_FOUND before it must put the none_found message on
        // the page.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        String html = pagina(activity);
        assertTrue(html, html.contains(activity.getString(R.string.none_found)));
    }
}
