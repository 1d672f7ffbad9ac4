package br.com.norbetro.conectividade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GPS extends AppCompatActivity {

    //intervalo mínimo entre as leituras em milissegundos
    private static final int TEN_SECONDS = 10000;

    //distancia mínima para atualização em metros
    private static final int TEN_METERS = 10;

    //tempo máximo para manter a localizacao anterior em milise
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    //id das mensagens realizadas no Handler
    private static final int UPDATE_ADDRESS = 1;
    private static  final int UPDATE_LATLNG = 2;

    //Handler que atualiza a interface
    private static Handler mHandler;

    private LocationManager mLocationManager;

    /*
      Exibe as informacoes de localizacao
     */

    private TextView mLatLng;
    private TextView mAddress;
    private TextView mLatLng2;
    private TextView mAltitude;
    private TextView mPrecisao;

    /**
     * Select which providers setup uses.
     */
    private boolean mUseFine;
    private boolean mUseBoth;
    private boolean mGeocoderAvailable;

    //Endereço vindo do GeoCoder
    public String madd;
    public String ftAltitude;

    public  String mlat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_gps);
        setContentView(R.layout.activity_gps);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //pega a referencia da caixa de texto para poder manipulá-las
        mLatLng = findViewById(R.id.texto_latlon);
        mAddress = findViewById(R.id.text_endereco);
        mLatLng2 = findViewById(R.id.texto_latlon2);
        mAltitude = findViewById(R.id.texto_altitude);
        mPrecisao = findViewById(R.id.texto_precisao);

        mUseFine = true;
        mUseBoth = true;

        //Verifica se o sistema é maior ou igual a API 9 e verifica se o GeoCoder esta presente
        mGeocoderAvailable = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
                && Geocoder.isPresent();

        //Atualiza o endereço e a latitude/longitude na tela
        mHandler = new Handler() {
            // Address messages may carry an exception text from ReverseGeocodingTask. Any text
            // containing "java.io.IOException" is replaced by the unknown placeholder, while madd
            // keeps the text as received.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_ADDRESS:
                        mAddress.setText((String) msg.obj);
                        madd = mAddress.getText().toString();
                        if (madd.equals("java.io.IOException: grpc failed") ||
                                madd.equals(null) || madd.contains("java.io.IOException")){
                            mAddress.setText(R.string.unknown_2);
                        }
                        break;
                    case UPDATE_LATLNG:
                        mLatLng.setText((String) msg.obj);
                        mlat = mLatLng.getText().toString();

                        break;
                }
            }
        };
        //Salva o serviço de LOCATION do sistema
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only the GPS provider is checked. The check runs on every onStart, so returning from
        // settings with GPS still off shows the dialog again.
        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        //rotina com a verificação do LocationManager
        if (!enabled) {
            enableGpsIntent();
        }
    }
    /**
     * The listener is removed here and registered again by setup in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Remove o listener para qualquer tipo de atualização.
        mLocationManager.removeUpdates(listener);
    }
    //Lifecycle dos metodos
    @Override
    protected void onResume() {
        super.onResume();
        setup();
    }

    /**
     * The dialog has only a positive button, which opens the system location settings.
     */
    public void enableGpsIntent() {
        AlertDialog.Builder builder = new  AlertDialog.Builder(this);
        builder.setTitle(R.string.title_enable_gps);
        builder.setMessage(R.string.enable_gps_dialog)
                .setPositiveButton(R.string.button_enable_gps,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        enableLocationSettings();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void enableLocationSettings() {
        Intent settingsIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }

    /**
     * Runs on every onResume and from button_gps. Removing the listener first keeps it from being
     * registered twice when the activity resumes without a prior onStop. The fields then show
     * placeholders until a fix arrives.
     */
    public void setup() {
        //Inicializa a caixa de Latitude/Longitude e a caixa de endereço
        mLocationManager.removeUpdates(listener);

        mLatLng.setText(R.string.unknown_2);
        mLatLng2.setText(R.string.unknown_2);
        mAltitude.setText(R.string.unknown_2);
        mPrecisao.setText("?");
        mAddress.setText(R.string.unknown);

        // mUseFine is checked first, so mUseBoth only matters once mUseFine is false. onCreate
        // starts in GPS-only mode and button_gps switches to both providers.
        if (mUseFine) {
            //USE GPS
            Location location = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            //Atualiza a localização na tela
            if ( location != null ) {
                updateUILocation(location);
            }
        } else if (mUseBoth) {
            // USE GPS AND NETWORK
            Location location = requestUpdatesFromProvider(
                    LocationManager.GPS_PROVIDER, R.string.not_support_gps);
            Location location2 = requestUpdatesFromProvider(
                    LocationManager.NETWORK_PROVIDER, R.string.not_support_network);
            //faz a atualização da localização
            if (location != null && location2 != null) {
                // The GPS fix is passed as the new location and the network fix as the current
                // best, so with equal times the GPS fix wins only if it is strictly more accurate.
                Location betterLocation = getBetterLocation(location,location2);
                updateUILocation(betterLocation);
            } else if (location != null) {
                updateUILocation(location);
            } else if (location2 != null) {
                updateUILocation(location2);
            }
        }
    }

    /**
     * Registers the listener for updates every 10 s or 10 m and returns the provider's last known
     * fix. Returns null when the provider is disabled (a toast shows errorResId), when location
     * permission is missing, or when no fix is cached.
     */
    private Location requestUpdatesFromProvider(final String provider, final int errorResId) {
        Location location = null;
        //se o provedor de GPS está habilitado
        if (mLocationManager.isProviderEnabled(provider)) {
            try {
                //Faz os requerimentos de atualização do GPS
                mLocationManager.requestLocationUpdates(provider, TEN_SECONDS, TEN_METERS, listener);
                location = mLocationManager.getLastKnownLocation(provider);
            } catch (java.lang.SecurityException ex) {
                // Caso o Aplicativo NÃO possua permissão de localização
            }
        } else {
            Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
        }
        return location;
    }

    /**
     * Utiliza o Geocoder para determinar o nome do endereço
     */
    private void doReverseGeocoding(Location location) {
        // Since the geocoding API is synchronous and may take a while.  You don't want to lock
        // up the UI thread.  Invoking reverse geocoding in an AsyncTask.
        (new ReverseGeocodingTask(this)).execute(new Location[] {location});
    }

    /**
     * Runs for the cached fix from setup and for every listener update, so each fix also starts a
     * new reverse geocoding task. Latitude/longitude text goes through mHandler; the other fields
     * are set directly.
     */
    private void updateUILocation(Location location) {
        // Msg: Atualiza a LatLng
        Message.obtain(mHandler, UPDATE_LATLNG,
                location.getLatitude() + "  " + location.getLongitude()).sendToTarget();
        //Hemisfério da latitude da localização escolhida
        String latHemisphere;
        // FORMAT_SECONDS gives degrees:minutes:seconds text that keeps the sign. The minus is
        // replaced by a space further down, and the hemisphere letter carries the sign instead.
        String mLng = Location.convert(location.getLongitude(), Location.FORMAT_SECONDS);
        String mLat = Location.convert(location.getLatitude(), Location.FORMAT_SECONDS);

        // Zero counts as north, and zero longitude below counts as east.
        if (location.getLatitude()>=0.0){
            latHemisphere    = "N";
        }else{
            latHemisphere    = "S";
        }

        String lngHemisphere;
        if (location.getLongitude()>=0.0){

            lngHemisphere   = "E";
        }else{
            lngHemisphere   = "W";
        }





        // Example: latitude -23.5 shows with S and the minus replaced by a space.
        mLatLng2 = findViewById(R.id.texto_latlon2);
        mLatLng2.setText(mLat.replace('-',' ')+ "   "+latHemisphere+"  |  "+ mLng.replace('-',' ')+ "   "+lngHemisphere);


        //pega a altitude retornando em metros

        if (location.getAltitude()>0.0) {

            // Altitude is only written when above zero; otherwise the field keeps its previous
            // text. Feet = metres / 0.3048, so 100 m shows as 328.08 ft.
            mAltitude = findViewById(R.id.texto_altitude);
            mAltitude.setText(String.format("%.02f", location.getAltitude()) + "  m    |  " + String.format("%.02f", location.getAltitude() / 0.3048)+"  ft");
        }
        //pega a precisão em metros
        float mprec = location.getAccuracy();
        mPrecisao = findViewById(R.id.texto_precisao);
        mPrecisao.setText(String.format("%.02f", mprec)+"  m");
                //se o geocoder esta disponível
        if (mGeocoderAvailable) {
            doReverseGeocoding(location);
        }


    }

    /**
     * Receives updates from every provider registered in setup and shows each one directly,
     * without comparing it through getBetterLocation.
     */
    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            updateUILocation(location);
        }

        public void onProviderDisabled(String provider) {  }
        public void onProviderEnabled(String provider) {  }
        public void onStatusChanged(String provider, int status,  Bundle extras) {   }
    };
    /** Determina se o provider e a mesma coisa **/
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /** Rotina que determina qual localização é melhor
     *
     * @return melhor localização
     */
    protected Location getBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // Uma nova localização sempre é melhor que o valor não existe
            return newLocation;
        }

        // verifica se a localização atual é mais velha que dois minutos
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // se ela tiver algumas caracteristicas, rotornar a nova localização
        if (isSignificantlyNewer) {
            return newLocation;
        // caso contrário manter a antiga localização
        } else if (isSignificantlyOlder) {
            return currentBestLocation;
        }

        // checar a correção de uma posição
        int accuracyDelta = (int) (newLocation.getAccuracy() -
                currentBestLocation.getAccuracy());
        // The float difference is truncated to int, so accuracies of 10.7 m and 10.2 m give 0 and
        // count as neither more nor less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A newer fix up to 200 m less accurate is still taken when it comes from the same
        // provider; across providers any loss of accuracy keeps the current fix.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                currentBestLocation.getProvider());

        // determina a localização baseado na qualidade, velocidadem acurácia...
        if (isMoreAccurate) {
            return newLocation;
        } else if (isNewer && !isLessAccurate) {
            return newLocation;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return newLocation;
        }
        return currentBestLocation;
    }

    /**
     * Runs the blocking Geocoder call off the UI thread and reports through mHandler. On
     * IOException the exception text is sent. When no address is found nothing is sent, and the
     * address field keeps its earlier text.
     */
    private class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
        Context mContext;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected Void doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

            Location loc = params[0];
            List<Address> addresses = null;
            try {
                // Asks for at most one address.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
                // Atualiza a UI via Handler
                Message.obtain(mHandler, UPDATE_ADDRESS, e.toString()).sendToTarget();
            }
            // caso obtenha informações sobre o endereço a partir da lat e lng
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // Formata um pouco a string do endereço para enviar a Message
                String addressText = String.format("%s  %s", address.getAddressLine(0),
                       address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(1) : "");
                // Atualiza a UI via Handler
               Message.obtain(mHandler, UPDATE_ADDRESS, addressText).sendToTarget();
            }
            return null;
        }
    }

    public void  button_home(View v) {

        // Cria a intent, inicia a activity
        Intent intent = new Intent(this, Conectividade.class);
        startActivity(intent);
    }

    /**
     * Switches to GPS plus network and reloads. The flags keep this mode across onResume until
     * onCreate runs again.
     */
    public void  button_gps(View v) {
        mUseFine = false;
        mUseBoth = true;
        setup();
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
