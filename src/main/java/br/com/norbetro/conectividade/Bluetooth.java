/*
 * Shows the local Bluetooth adapter and lists nearby unpaired devices found by discovery, drawing
 * each status as a small HTML page in a WebView. onCreate checks for an adapter and either asks
 * the user to turn Bluetooth on or calls procurar_dispositivos. That method fills in the
 * local-adapter text, loads a waiting page, starts a scan through doDiscovery and registers
 * mReceiver for the found, started and finished broadcasts. mReceiver adds each unpaired device to
 * mNewDevices, which is shared across broadcasts, and rebuilds the page from the whole list every
 * time. onDestroy cancels the scan and unregisters the receiver, and the button methods open the
 * other screens.
 */
package br.com.norbetro.conectividade;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class Bluetooth extends AppCompatActivity {

    private static final String TAG = "Bluetooth";

    /**
     * Grows for the life of the activity: each unpaired device found adds one HTML fragment, and
     * the finished handler may add the none-found text. Nothing in this class clears it.
     */
    public List<String> mNewDevices = new ArrayList<String>();

    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Request code sent with the enable-Bluetooth intent in onCreate.
     */
    private static final int REQUEST_ENABLE_BT = 3;

    public BluetoothAdapter mBtAdapter;

    /**
     * Holds the last broadcast action seen by mReceiver and is overwritten on every onReceive.
     */
    public String action = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Indeterminate Progress Bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setTitle(R.string.action_bluetooth);
        setContentView(R.layout.activity_bluetooth);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Null when the device has no Bluetooth hardware. The branch below checks for null before
        // making any adapter call.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Se o Bluetooth não é suportado, avise o usuário.
        if (mBtAdapter == null) {
            Toast.makeText(this, R.string.blt_enable, Toast.LENGTH_LONG).show();
        } else {
            // Se o Bluetooth está desabilitado, solicite que o usuário o habilite.
            if (!mBtAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Asks the system to show its enable-Bluetooth prompt. This path in onCreate does
                // not start a scan.
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                // The adapter is already on, so the scan starts at once.
                procurar_dispositivos();
            }
        }

    }

    /**
     * Precondition: mBtAdapter is non-null, and onCreate only calls this from its adapter-enabled
     * branch. The steps run in order: local info, waiting page, scan start, then receiver
     * registration, so broadcasts are only handled once all three filters are registered.
     */
    public void procurar_dispositivos() {

        // Nome local do adaptador Bluetooth
        String local_name = mBtAdapter.getName();

        // Any exception while reading the address or filling the text view is swallowed, so the
        // waiting page and the scan still go ahead.
        try{
            // Reads the adapter address from secure settings. The result can be null, which the
            // branch below handles.
            String address = Settings. Secure. getString(getContentResolver(), "bluetooth_address");

            if (mBtAdapter != null){
                if (mBtAdapter.isEnabled() && mBtAdapter.getName() != null) {
                    // Nome e Endereço local do adaptador Bluetooth
                    // Mostre o dispositivo local na View.
                    TextView mTextView2 = findViewById(R.id.text_bluetooth);

                    String local_info = getString(R.string.web_texto2);

                    // With a null address only the label and name are shown. Otherwise the text
                    // reads as label, spaces, name, a spaced dash, then the address.
                    if (address == null){
                        mTextView2.setText(local_info + "       " + local_name + "          ");
                    } else {
                        mTextView2.setText(local_info + "       " + local_name + "     -     "  + address);
                    }
                }
            }

            // Marks the result as canceled for any caller that started this activity for a result.
            setResult(Activity.RESULT_CANCELED);

        }catch (Exception e) {

        }
        String mensagem = getString(R.string.web_texto3);

        // The page is the web_texto3 message, nine line breaks, then a centered progress_bar.gif
        // image.
        StringBuilder textoBuilder = new StringBuilder(
                "<!DOCTYPE html>" + "<body>" +
                        "<br>" + mensagem + "<br><br><br><br><br><br><br><br><br><div align='center'><img src=\"progress_bar.gif\" /></div>")
                        // Para carregar uma imagem na webview, pode ser usado -android_res/drawable- ou -file:///android_asset-
                        .append("<br>" + "</body>" + "</html>");

        WebView webview = findViewById(R.id.webview_bluetooth);
        // The drawable base URL lets the relative src progress_bar.gif resolve to an app drawable.
        webview.loadDataWithBaseURL("file:///android_res/drawable/", textoBuilder.toString(), "text/html", "UTF-8", null);

        // When the adapter is off, the waiting page is replaced with the web_texto4 message. The
        // scan call and receiver registration below still run.
        if (!mBtAdapter.isEnabled()){
            String mensagem2 = getString(R.string.web_texto4);

            StringBuilder textoBuilder2 = new StringBuilder(
                    "<!DOCTYPE html>" + "<body>" +
                            "<br>" + mensagem2)
                    .append("<br>" + "</body>" + "</html>");
            webview.loadData(textoBuilder2.toString(), "text/html", "UTF-8");
        }

        // Iniciar a procura pelos dispositivos com o Bluetooth on-line
        doDiscovery();

        // Registre-se para quando um dispositivo for encontrado
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver object is registered for three actions, and onDestroy unregisters it
        // with a single call.
        registerReceiver(mReceiver, filter);

        // Registre-se para quando a descoberta finalizou
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        // Started broadcasts also reach mReceiver, which only records their action.
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Certificar de que a procura desativou, pois pode deixar de ser responsável.
        if (mBtAdapter != null) {
            // Stops a running scan so that it does not continue after the activity is gone.
            mBtAdapter.cancelDiscovery();

            // Cancelar o registro do broadcast listeners
            try {
                // Throws IllegalArgumentException if procurar_dispositivos never registered the
                // receiver, for example when onCreate took the enable-request path.
                this.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // O receiver não foi registrado (Bluetooth estava desligado)
            }
        }

    }

    /**
     * Cancels a scan in progress so that startDiscovery begins a fresh one. Results come back
     * later through mReceiver, not from this call.
     */
    public void doDiscovery() {
        // Pare de procurar por outros dispositivos
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        // Solicita que o adaptador faça uma busca nova
        mBtAdapter.startDiscovery();
    }

    // O BroadcastReceiver que escuta dispositivos que são descobertos
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            action = intent.getAction();

            // quando o encontrado é recebido
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Obtenha o BluetoothDevice para o Intent
                BluetoothDevice device_ = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Se é um dispositivo que não está pareado, mostre-o na lista


                    if(device_.getBondState() != BluetoothDevice.BOND_BONDED) {

                    // Only devices that are not bonded reach this point. The four type checks
                    // compare against distinct constants, so at most one of them sets device_desc,
                    // and it stays empty for any other type value.
                    String device_desc = "";

                    // Tipo do dispositivo encontrado: desconhecido, clássico, LE ou dual
                    if (device_.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                        device_desc = "<b>(?)</b>";
                    }

                    if (device_.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        device_desc = "<b>(Classic)</b>";
                    }

                    if (device_.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        device_desc = "<b>(LE)</b>";
                    }

                    if (device_.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                        device_desc = "<b>(Dual)</b>";
                    }

                    // The major classes are distinct constants, so at most one check below sets
                    // ic_name, and it stays empty for a major class not listed.
                    String ic_name = "";

                    // Categoria do dispositivo encontrado
                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.MISC) {
                        ic_name = "<b>" + getString(R.string.dvc_00) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                        ic_name = "<b>" + getString(R.string.dvc_01) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER) {
                        ic_name = "<b>" + getString(R.string.dvc_02) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.HEALTH) {
                        ic_name = "<b>" + getString(R.string.dvc_03) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                        ic_name = "<b>" + getString(R.string.dvc_04) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.NETWORKING) {
                        ic_name = "<b>" + getString(R.string.dvc_05) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) {
                        ic_name = "<b>" + getString(R.string.dvc_06) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE) {
                        ic_name = "<b>" + getString(R.string.dvc_07) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.TOY) {
                        ic_name = "<b>" + getString(R.string.dvc_08) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
                        ic_name = "<b>" + getString(R.string.dvc_09) + "</b>";
                    }

                    if (device_.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.WEARABLE) {
                        ic_name = "<b>" + getString(R.string.dvc_010) + "</b>";
                    }

                    // The name is HTML-escaped, and a null name becomes the text null through
                    // String.valueOf. For example, a device named A&B becomes A&amp;B, six spaces,
                    // its address, a line break, an indent, the type tag and the category tag.
                    mNewDevices.add(TextUtils.htmlEncode(String.valueOf(device_.getName())) + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + device_.getAddress() + "<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + device_desc +
                            "&nbsp;&nbsp" + ic_name);

                    String mensagem = getString(R.string.web_texto5);

                    StringBuilder textoBuilder2 = new StringBuilder(
                            "<!DOCTYPE html>" + "<body>" +
                                    "<br>" + mensagem)
                            .append("<br>");

                    // An entry is skipped only when it equals the entry just before it, so
                    // consecutive duplicates print once. Example: the list A, A, B, A prints A, B,
                    // A.
                    String anterior = "";
                    for (String str : mNewDevices){
                        if (!str.equals(anterior)) {
                            textoBuilder2.append("<br>" + "&nbsp;&nbsp;" + str + " &nbsp;&nbsp;<br>");
                        }
                        anterior = str;
                    }

                    textoBuilder2.append("</body>" + "</html>");

                    WebView webview2 = findViewById(R.id.webview_bluetooth);
                        // Sets the font size before every reload of the list page.
                        webview2.getSettings().setDefaultFontSize(14);
                    // The null base URL is enough here because this page has no relative
                    // resources.
                    webview2.loadDataWithBaseURL(null, textoBuilder2.toString(), "text/html", "UTF-8", null);
                }

                // Quando a descoberta terminou, mude o View correspondente.
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // An empty list means no unpaired device was reported during this scan.
                if (mNewDevices.isEmpty()) {
                    String none_found = getResources().getText(R.string.none_found).toString();
                    // Adding this text makes the list non-empty, so a later finished broadcast
                    // takes the else branch. A device found later is listed after this text.
                    mNewDevices.add(none_found);

                    String mensagem = getString(R.string.web_texto5);

                    StringBuilder textoBuilder2 = new StringBuilder(
                            "<!DOCTYPE html>" + "<body>" +
                                    "<br>" + mensagem)
                            .append("<br>")
                            .append("<br>&nbsp;&nbsp;" + none_found + " &nbsp;&nbsp;")
                            .append("</body>" + "</html>");

                    WebView webview2 = findViewById(R.id.webview_bluetooth);
                    webview2.loadData(textoBuilder2.toString(), "text/html", "UTF-8");
                } else {
                    // When devices are already listed, the page is replaced by the
                    // ativar_bluetooth alert only if the adapter is off or a scan is still
                    // running. Otherwise the device list stays on screen.
                    if (!mBtAdapter.isEnabled() || mBtAdapter.isDiscovering()) {
                        String mensagem_alerta = getResources().getText(R.string.ativar_bluetooth).toString();
                        String mensagem = getString(R.string.web_texto5);

                        StringBuilder textoBuilder2 = new StringBuilder(
                                "<!DOCTYPE html>" + "<body>" +
                                        "<br>" + mensagem)
                                .append("<br>")
                                .append("<br>&nbsp;&nbsp;" + mensagem_alerta + " &nbsp;&nbsp;")
                                .append("</body>" + "</html>");
                        WebView webview2 = findViewById(R.id.webview_bluetooth);
                        webview2.loadData(textoBuilder2.toString(), "text/html", "UTF-8");

                    }
                }
            }
        }
    };

    /**
     * Each button handler starts a new activity on top of this one and does not finish it.
     */
    public void button_home(View view){
        Intent i = new Intent(this, Conectividade.class);
        startActivity(i);
    }

    public void button_gps(View view){
        Intent i = new Intent(this, GPS.class);
        startActivity(i);
    }

    public void button_wifi(View view){
        Intent i = new Intent(this, Wifi.class);
        startActivity(i);
    }

    public void button_bluetooth(View view){

        // Uses the same no-adapter check as onCreate, so nothing opens when there is no hardware.
        if (mBtAdapter == null) {
            Toast.makeText(this, R.string.blt_enable, Toast.LENGTH_LONG).show();
        } else {
            // Stops the current scan before opening a fresh Bluetooth screen, whose onCreate may
            // start a scan of its own.
            mBtAdapter.cancelDiscovery();
            Intent i = new Intent(this, Bluetooth.class);
            startActivity(i);
        }
    }

}
