/*
 * Checks the start screen and the navigation between screens under Robolectric: the title, the
 * four GPS toasts, the ad request, and that each button and menu item starts the right activity.
 * The abrir helper, shared by the other screens' tests, reaches a screen the way a user does. It
 * returns that screen's controller so callers can drive its lifecycle further. A started activity
 * is identified by popping the next recorded intent and loading the class it names.
 */
package br.com.norbetro.conectividade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConectividadeTest {

    private static Class<?> proximaTela(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // If nothing was started, the intent is null and getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Class.forName(intent.getComponent().getClassName());
    }

    /** Opens a screen as a user does: the start screen, then one of its buttons. */
    static <T extends Activity> ActivityController<T> abrir(int botao, Class<T> tela) {
        Conectividade inicio = Robolectric.buildActivity(Conectividade.class).setup().get();
        inicio.findViewById(botao).performClick();
        // Building the screen from the intent that the click started carries over its extras;
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(tela, shadowOf(inicio).getNextStartedActivity()).setup();
    }

    @Test
    public void telaInicialMostraTituloToastsAnuncioEBotoes() {
        Conectividade activity = Robolectric.buildActivity(Conectividade.class).setup().get();

        assertEquals("Conectividade", activity.getTitle().toString());
        // Exactly four toasts appear at launch, and all of them are GPS messages.
        assertEquals(4, ShadowToast.shownToastCount());
        for (int msg : new int[] {R.string.gps_msg_1, R.string.gps_msg_2, R.string.gps_msg_3, R.string.gps_msg_4}) {
            assertTrue(ShadowToast.showedToast(activity.getString(msg)));
        }
        // The ads stub keeps the request as the view's tag, so an AdRequest there shows that
        // loadAd was called.
        assertTrue(activity.findViewById(R.id.ad_view).getTag() instanceof AdRequest);
        assertEquals("Sobre", ((TextView) activity.findViewById(R.id.button_sobre)).getText().toString());
        assertTrue(activity.findViewById(R.id.button_localizacao).isShown());
    }

    @Test
    public void botoesEMenuAbremAsTelas() throws Exception {
        Conectividade activity = Robolectric.buildActivity(Conectividade.class).setup().get();
        int[] botoes = {R.id.button_localizacao, R.id.button_wifi, R.id.button_bluetooth, R.id.button_sobre};
        int[] itens = {R.id.action_gps, R.id.action_wifi, R.id.action_bluetooth, R.id.action_sobre};
        Class<?>[] telas = {GPS.class, Wifi.class, Bluetooth.class, Sobre.class};
        // The three arrays are parallel: index i holds a button, its menu item and the screen both
        // of them must open.
        for (int i = 0; i < telas.length; i++) {
            activity.findViewById(botoes[i]).performClick();
            assertEquals(telas[i], proximaTela(activity));
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(activity).clickMenuItem(itens[i]));
            assertEquals(telas[i], proximaTela(activity));
        }
    }

    @Test
    public void sobreMostraNomeEVersao() {
        Sobre activity = abrir(R.id.button_sobre, Sobre.class).get();

        assertEquals("Sobre", activity.getTitle().toString());
        String texto = ((TextView) activity.findViewById(R.id.text_sobre)).getText().toString();
        // Only the prefix is checked; 1.1.4 must match the build's version name.
        assertTrue(texto, texto.startsWith("Conectividade, versão 1.1.4"));
    }

    @Test
    public void botoesDasTelasAbremAsOutrasTelas() throws Exception {
        int[] botoes = {R.id.button_localizacao, R.id.button_wifi, R.id.button_bluetooth};
        Class<?>[] telas = {GPS.class, Wifi.class, Bluetooth.class};
        for (int i = 0; i < telas.length; i++) {
            Class<?> tela = telas[i];
            Activity activity = abrir(botoes[i], tela.asSubclass(Activity.class)).get();
            activity.findViewById(R.id.button_home).performClick();
            assertEquals(Conectividade.class, proximaTela(activity));
            activity.findViewById(R.id.button_wifi).performClick();
            assertEquals(Wifi.class, proximaTela(activity));
            activity.findViewById(R.id.button_bluetooth).performClick();
            assertEquals(Bluetooth.class, proximaTela(activity));
            // button_gps is not checked for navigation on the GPS screen; GPSTest shows that there
            // it switches the location shown.
            if (tela != GPS.class) {
                activity.findViewById(R.id.button_gps).performClick();
                assertEquals(GPS.class, proximaTela(activity));
            }
        }
    }
}
