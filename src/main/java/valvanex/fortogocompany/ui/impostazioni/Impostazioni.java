/*
 * Builds the settings screen: it inflates its layout, sets the activity title from a string
 * resource, shows a fixed app name and the installed version read from the package manager, and
 * attaches a listener to the version-check button.
 */
package valvanex.fortogocompany.ui.impostazioni;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.utility.other.Utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class Impostazioni extends Fragment {

    View rootview;
    TextView txtAppName, txtAppVersion;
    Button btnControllaVersione;

    final View.OnClickListener controllaVersione = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.Toast("FUNZIONE DA IMPLEMENTARE");
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.impostazioni_layout, container, false);
        getActivity().setTitle(getActivity().getResources().getString(R.string.settings));

        txtAppName = rootview.findViewById(R.id.txtAppName);
        // The newline puts "( Company )" on a second line under the name.
        txtAppName.setText("ForToGo\n( Company )");
        txtAppVersion = rootview.findViewById(R.id.txtAppVersion);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = pInfo.versionName;
            // The version name is parsed as a number and printed back, so "1.50" becomes 1.5 and
            // the label reads the versioneApp string, a space, then 1.5.
            double versionNumber = Double.parseDouble(versionName);
            versionName = getActivity().getResources().getString(R.string.versioneApp) + " " + versionNumber;
            txtAppVersion.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the version label keeps the text it has in the layout.
            e.printStackTrace();
        }

        btnControllaVersione = rootview.findViewById(R.id.btnControllaVersione);
        btnControllaVersione.setOnClickListener(controllaVersione);

        return rootview;
    }
}
