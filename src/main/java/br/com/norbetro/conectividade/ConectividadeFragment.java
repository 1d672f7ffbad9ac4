/*
 * Inflates fragment_conectividade as the fragment's view, passing false so the inflater does not
 * attach it to the container, since the fragment manager adds it there.
 */
package br.com.norbetro.conectividade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ConectividadeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conectividade, container, false);
    }
}
