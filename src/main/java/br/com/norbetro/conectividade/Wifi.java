/*
 * Shows the current Wi-Fi connection and the networks nearby. While the activity is resumed, a
 * daemon Timer runs every SCAN_DELAY milliseconds on its own thread. Each run reads the connection
 * details into result, posts them to a TextView on the UI thread and, if Wi-Fi is on, starts a
 * scan. When the system broadcasts that scan results are ready, the receiver builds an HTML page
 * from them and shows it in a WebView. onResume and onPause must stay paired, since one starts the
 * timer and registers the receiver and the other cancels and unregisters them.
 */
package br.com.norbetro.conectividade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Wifi extends AppCompatActivity {

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;
    private List<ScanResult> scanResults;
    /**
     * Written by the timer thread and read by the UI runnable it posts, so it carries the
     * connection text between the two threads.
     */
    private String result="";
    private Timer timer;
    /**
     * 50000 ms, so the connection text and the scan request repeat every 50 seconds.
     */
    private static final long SCAN_DELAY = 50000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_wifi);
        setContentView(R.layout.activity_wifi);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //inicializa o filéro de informações
        intentFilter = new IntentFilter();
        // Only scan-completion broadcasts reach the receiver; the scan itself is requested from
        // the timer task.
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        receiver = new BroadcastReceiver() {
            @Override

            public void onReceive(Context context, Intent intent) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                StringBuilder msg=null;

                // Each broadcast rebuilds the whole page from the latest results rather than
                // appending to the previous page.
                scanResults = wifiManager.getScanResults();
                String mweb1 = getString(R.string.web_texto1);

                //craiacao do html por merio da StringBuilder para poder trabalhar o wifi como se fosse uma cahixa de texto
                msg = new StringBuilder("<!DOCTYPE html><body><br>"+mweb1);
                msg.append("<br><br>");

                // Networks are bucketed by level in dBm: 0 to -50 is strong, below -50 to -70
                // regular, below -70 to -80 weak and below -80 to -100 no signal, so -65 gets
                // regular.png. Networks with an empty SSID and levels under -100 are left out.
                // SSIDs are HTML-escaped so their characters cannot break the markup.
                for (ScanResult scanResult : scanResults) {
                    // realiza o ajuste da intesidade de sinal de acordo com cada tipo de apresentação do desempenho do wifi
                    if (scanResult.level <= 0 && scanResult.level >= -50 && !scanResult.SSID.isEmpty()) {
                    msg.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;"+TextUtils.htmlEncode(scanResult.SSID)+
                            " &nbsp;&nbsp;&nbsp;&nbsp;"+scanResult.level+"dBm <div align='right'><img src=\"forte.png\" /></div><hr>");
                    } else if (scanResult.level < -50 && scanResult.level >= -70 && !scanResult.SSID.isEmpty()) {
                        msg.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;" + TextUtils.htmlEncode(scanResult.SSID) +
                                " &nbsp;&nbsp;&nbsp;&nbsp;" + scanResult.level + "dBm<div align='right'><img src=\"regular.png\" /></div><hr>");
                    } else if (scanResult.level < -70 && scanResult.level >= -80 && !scanResult.SSID.isEmpty()) {
                        msg.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;" + TextUtils.htmlEncode(scanResult.SSID) +
                                " &nbsp;&nbsp;&nbsp;&nbsp;" + scanResult.level + "dBm<div align='right'><img src=\"fraco.png\" /></div><hr>");
                    } else if (scanResult.level < -80 && scanResult.level >= -100 && !scanResult.SSID.isEmpty()) {
                        msg.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;"+TextUtils.htmlEncode(scanResult.SSID)+
                                " &nbsp;&nbsp;&nbsp;&nbsp;"+scanResult.level+"dBm<div align='right'><img src=\"sem_wifi.png\" /></div><hr>");
                    } else if (scanResult.level == 0 && !scanResult.SSID.isEmpty()) {
                        msg.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;"+TextUtils.htmlEncode(scanResult.SSID)+
                                " &nbsp;&nbsp;&nbsp;&nbsp;0 dBm <div align='right'><img src=\"sem_wifi.png\" /></div><hr>");
                        }

                }

                msg.append("</body></html>");
                WebView webView = findViewById(R.id.webview);
                webView.getSettings().setDefaultFontSize(14);
                // The base URL makes the relative img src names resolve against the app's drawable
                // resources.
                webView.loadDataWithBaseURL("file:///android_res/drawable/",msg.toString(), "text/html", "UTF-8", null);
            }
        };
    }

    //Lifecycle dos metodos
    @Override
    protected void onResume() {
        super.onResume();

        // The labels are read here on the UI thread and captured by the task, which runs on the
        // timer thread.
        String ssidLabel = getString(R.string.web_texto6_1);
        String speedLabel = getString(R.string.web_texto6_2);
        String notConnectedText = getString(R.string.web_texto6_3);
        String wifiOffText = getString(R.string.web_texto6_4);

        // A new Timer is needed on each resume because a cancelled Timer cannot schedule tasks
        // again; true makes its thread a daemon, and the delay of 0 makes the first run immediate.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                WifiManager wManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(wManager.isWifiEnabled()){
                    WifiInfo wInfo = wManager.getConnectionInfo();

                    if(wInfo!=null){
                         String ip = Formatter.formatIpAddress(wInfo.getIpAddress());
                         result = ssidLabel
                                 +wInfo.getSSID()
                                 +speedLabel
                                 +wInfo.getLinkSpeed()+"Mbps      ip :  "+ip;
                    }else{
                    result = notConnectedText;
                      }

                    // Only requests a scan; the results arrive later through the receiver
                    // registered below.
                    wManager.startScan();
                }else{
                    result = wifiOffText;
                }

                //atualiza a caixa de texto empilhando
                Runnable uiUpdate = new Runnable() {
                        @Override
                        public void run() {
                            TextView resultText = findViewById(R.id.text_conexao);
                            resultText.setText(result);
                        }
                    };

                // Views may only be changed on the UI thread, so the text is set there rather than
                // in the timer thread.
                runOnUiThread(uiUpdate);
            }
        }, 0, SCAN_DELAY);

        registerReceiver(receiver, intentFilter);


    }

    @Override
    protected void onPause() {
        super.onPause();
        //Para o timer de redes
        timer.cancel();
        // Matches the registration in onResume, so scan results stop updating the WebView while
        // the activity is paused.
        unregisterReceiver(receiver);
    }

    public void  button_home(View v) {

        // Cria a intent, inicia a activity
        Intent intent = new Intent(this, Conectividade.class);
        startActivity(intent);
    }

    public void  button_gps(View v) {

        // Cria a intent, inicia a activity
        Intent intent = new Intent(this, GPS.class);
        startActivity(intent);
    }

    public void  button_wifi(View v) {

        // Cria a intent, inicia a activity
        Intent intent = new Intent(this, Wifi.class);
        startActivity(intent);
    }

    public void  button_bluetooth(View v) {

        // Cria a intent, inicia a activity
        Intent intent = new Intent(this, Bluetooth.class);
        startActivity(intent);
    }

}
