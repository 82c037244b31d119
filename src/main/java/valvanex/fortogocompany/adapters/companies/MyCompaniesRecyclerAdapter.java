/*
 * Lists the companies linked to the user as rows showing a logo, a name and an address. Tapping a
 * row makes that company the current one. The handler writes its id, its name and the list size
 * into the shared AuthModel singleton, saves the same values for the user's guid through
 * UserTable, then starts MainActivity. The click handler reads everything it needs from the list
 * and the singleton, so it holds no state between taps.
 */
package valvanex.fortogocompany.adapters.companies;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.GetAssociatedCompaniesContentModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.utility.image.ImageListLoader;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MyCompaniesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Singleton taken once per adapter. The click handler writes the chosen company into it and
     * then reads those same values back to pass them to updateCompany.
     */
    AuthModel authModel = AuthModel.getInstance();
    Context ctx;
    /**
     * Held by reference, not copied. getItemCount and every bind read it directly, so changes made
     * by the caller must be followed by a notify call.
     */
    List<GetAssociatedCompaniesContentModel> listCompanies;
    ImageListLoader imageListLoader;

    public MyCompaniesRecyclerAdapter(Context ctx,
                                      List<GetAssociatedCompaniesContentModel> list) {

        this.ctx = ctx;
        this.listCompanies = list;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_companies, parent, false);
        return new myView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        myView view = (myView) holder;

        // A new loader is built on each bind and replaces the field, so the field only ever holds
        // the loader of the most recently bound row.
        imageListLoader = new ImageListLoader(ctx);
        imageListLoader.DisplayImage(listCompanies.get(position).getLogo(), view.imageLogo);

        view.txtNomeCompany.setText(listCompanies.get(position).getName());
        view.txtIndirizzoCompany.setText(listCompanies.get(position).getIndirizzo());

        view.linearMyCompanies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the position the row had when it was bound, captured by the final
                // parameter, not the holder's current adapter position.
                authModel.setIdCompany(listCompanies.get(position).getId_company());
                authModel.setNomeCompany(listCompanies.get(position).getName());
                // Stores how many companies the list holds, not an index. For example, three rows
                // give 3 whatever row is tapped.
                authModel.setNumCompany(listCompanies.size());

                // The database is opened only for this write. mydb must be open before UserTable
                // wraps it, and it is closed right after the update.
                MyDatabase myDatabase = new MyDatabase(ctx);
                myDatabase.open();

                UserTable userTable = new UserTable(myDatabase.mydb);
                userTable.updateCompany(
                        authModel.getGuid(),
                        authModel.getIdCompany(),
                        authModel.getNomeCompany(),
                        authModel.getNumCompany()
                );

                myDatabase.close();

                // ctx is used to start the activity, so it must be a Context that can launch
                // activities.
                Intent intent = new Intent(ctx, MainActivity.class);
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() { return listCompanies.size(); }

    /**
     * Caches the row's views once at creation so binds do not repeat findViewById.
     */
    public class myView extends RecyclerView.ViewHolder {

        TextView txtNomeCompany, txtIndirizzoCompany;
        ImageView imageLogo;
        LinearLayout linearMyCompanies;

        public myView(@NonNull View itemView) {
            super(itemView);

            imageLogo = itemView.findViewById(R.id.imageLogo);
            txtNomeCompany = itemView.findViewById(R.id.txtNomeCompany);
            txtIndirizzoCompany = itemView.findViewById(R.id.txtIndirizzoCompany);
            linearMyCompanies = itemView.findViewById(R.id.linearMyCompanies);
        }
    }
}
