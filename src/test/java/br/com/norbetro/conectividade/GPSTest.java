/*
 * Tests the GPS screen with a shadow location manager whose GPS and network providers are on. A
 * shadow geocoder gives an answer or a failure that each test sets through static fields.
 * AsyncTask work runs inline on the calling thread, so idling the main looper after a new location
 * is enough to show both the coordinates and the address. The tests check the number formats, the
 * address and its fallback, the dialog when both providers are off, and the rules by which
 * getBetterLocation keeps or replaces the current location.
 */
package br.com.norbetro.conectividade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSTest.GeocoderDoTeste.class)
public class GPSTest {

    /** The geocoder that GPS creates answers with these: ShadowGeocoder is set per instance. */
    @Implements(Geocoder.class)
    public static class GeocoderDoTeste {
        /**
         * Static because the screen creates its own geocoder; the setup resets both fields before
         * each test so no value carries over to the next.
         */
        static List<Address> enderecos = Collections.emptyList();
        /**
         * When not null, every lookup throws an IOException with this message.
         */
        static String erro;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available so that the screen goes on to ask it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (erro != null) {
                throw new IOException(erro);
            }
            return enderecos;
        }
    }

    /**
     * Shadow of the system LocationManager; last known locations and live updates reach the screen
     * through it.
     */
    private ShadowLocationManager gps;

    @Before
    public void dispositivo() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The overridden executor runs AsyncTask background work on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GeocoderDoTeste.enderecos = Collections.emptyList();
        GeocoderDoTeste.erro = null;
    }

    /**
     * The time is in milliseconds and drives getBetterLocation; altitude stays unset unless a test
     * adds it.
     */
    private static Location fix(String provider, double lat, double lon, float precisao, long tempo) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(precisao);
        location.setTime(tempo);
        return location;
    }

    private static String texto(GPS activity, int id) {
        // Idling applies the updates posted to the main thread before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mostraAUltimaPosicaoEAsAtualizacoes() {
        Location norte = fix(LocationManager.GPS_PROVIDER, 10.5, 20.25, 5f, 1000);
        norte.setAltitude(100);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, norte);
        GPS activity = ConectividadeTest.abrir(R.id.button_localizacao, GPS.class).get();

        assertEquals("10.5  20.25", texto(activity, R.id.texto_latlon));
        // 10.5 is 10 degrees, 30 minutes and 0 seconds, and 20.25 is 20 degrees and 15 minutes;
        // positive values read N and E.
        assertEquals("10:30:0   N  |  20:15:0   E", texto(activity, R.id.texto_latlon2));
        // 100 m times 3.28084 gives 328.08 ft.
        assertEquals("100.00  m    |  328.08  ft", texto(activity, R.id.texto_altitude));
        assertEquals("5.00  m", texto(activity, R.id.texto_precisao));

        gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, -23.5, -46.75, 12.5f, 2000));
        assertEquals("-23.5  -46.75", texto(activity, R.id.texto_latlon));
        // Negative values print without the sign, padded with a leading space, and read S and W;
        // -46.75 becomes 46 degrees 45 minutes W.
        assertEquals(" 23:30:0   S  |   46:45:0   W", texto(activity, R.id.texto_latlon2));
        assertEquals("12.50  m", texto(activity, R.id.texto_precisao));
        // The new location carries no altitude, and the altitude text must still show the earlier
        // value.
        assertEquals("100.00  m    |  328.08  ft", texto(activity, R.id.texto_altitude));
    }

    @Test
    public void mostraOEnderecoOuDesconhecidoNoErro() {
        Address endereco = new Address(Locale.getDefault());
        endereco.setAddressLine(0, "Avenida Paulista, 1000");
        // The address lines are joined with two spaces.
        endereco.setAddressLine(1, "São Paulo - SP");
        GeocoderDoTeste.enderecos = Collections.singletonList(endereco);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -23.56, -46.65, 5f, 1000));
        GPS activity = ConectividadeTest.abrir(R.id.button_localizacao, GPS.class).get();
        assertEquals("Avenida Paulista, 1000  São Paulo - SP", texto(activity, R.id.text_endereco));

        // From here on every lookup fails, so the next location must show unknown_2.
        GeocoderDoTeste.erro = "grpc failed";
        gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, -22.9, -43.2, 5f, 2000));
        assertEquals(activity.getString(R.string.unknown_2), texto(activity, R.id.text_endereco));
    }

    @Test
    public void gpsDesligadoMostraODialogoQueAbreAsConfiguracoes() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the screen shows not_support_gps and a dialog whose positive
        // button opens the location source settings.
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GPS activity = ConectividadeTest.abrir(R.id.button_localizacao, GPS.class).get();

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.not_support_gps)));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_enable_gps), shadowOf(dialogo).getTitle().toString());
        assertEquals(activity.getString(R.string.enable_gps_dialog), shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the network provider off, button_gps answers with the not_support_network toast.
        activity.findViewById(R.id.button_gps).performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.not_support_network)));
    }

    @Test
    public void escolheAMelhorPosicao() {
        // Both locations have the same time. The screen first shows the GPS one even though the
        // network one is more accurate, and button_gps then shows the network one.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 1, 50f, 1000));
        gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2, 2, 20f, 1000));
        GPS activity = ConectividadeTest.abrir(R.id.button_localizacao, GPS.class).get();
        assertEquals("1.0  1.0", texto(activity, R.id.texto_latlon));
        activity.findViewById(R.id.button_gps).performClick();
        assertEquals("2.0  2.0", texto(activity, R.id.texto_latlon));

        String gpsP = LocationManager.GPS_PROVIDER;
        String rede = LocationManager.NETWORK_PROVIDER;
        // The current location is GPS at 10 minutes with 10 m accuracy; each case below compares a
        // candidate against it.
        long t = 10 * 60 * 1000;
        Location atual = fix(gpsP, 0, 0, 10f, t);
        Location muitoMaisNova = fix(gpsP, 0, 0, 900f, t + 3 * 60 * 1000);
        // A candidate three minutes newer wins even at 900 m accuracy.
        assertSame(muitoMaisNova, activity.getBetterLocation(muitoMaisNova, atual));
        // A candidate three minutes older loses even at 1 m.
        assertSame(atual, activity.getBetterLocation(fix(gpsP, 0, 0, 1f, t - 3 * 60 * 1000), atual));
        Location maisPrecisa = fix(rede, 0, 0, 5f, t - 1000);
        // One second older but at 5 m against 10 m, the candidate wins whatever its provider.
        assertSame(maisPrecisa, activity.getBetterLocation(maisPrecisa, atual));
        Location maisNovaIgual = fix(rede, 0, 0, 10f, t + 1000);
        // One second newer with the same accuracy, the candidate wins.
        assertSame(maisNovaIgual, activity.getBetterLocation(maisNovaIgual, atual));
        Location mesmoProvedor = fix(gpsP, 0, 0, 150f, t + 1000);
        // Same provider, one second newer and 140 m less accurate, the candidate wins; the next
        // case, 240 m less accurate, loses.
        assertSame(mesmoProvedor, activity.getBetterLocation(mesmoProvedor, atual));
        assertSame(atual, activity.getBetterLocation(fix(gpsP, 0, 0, 250f, t + 1000), atual));
        // A different provider one second newer but 5 m less accurate loses.
        assertSame(atual, activity.getBetterLocation(fix(rede, 0, 0, 15f, t + 1000), atual));
        // One second older and less accurate, the candidate loses.
        assertSame(atual, activity.getBetterLocation(fix(gpsP, 0, 0, 20f, t - 1000), atual));
    }
}
