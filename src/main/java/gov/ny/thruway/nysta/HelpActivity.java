package gov.ny.thruway.nysta;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import b.b.c.n;
import b.l.b.c0;
import b.l.b.l0;

import app.toll.help.AxlesHelpFragment;
import app.toll.help.HeightHelpFragment;
import app.toll.help.VehicleTypeHelpFragment;

/**
 * Shows one help screen chosen by the "helpTopic" extra: 0 for vehicle type, 1 for height, 2 for
 * axles.
 */
public class HelpActivity extends n {

    public int helpTopic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflate the layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Set the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        Q(toolbar);
        b.b.c.a_2 actionBar = M();

        if (actionBar != null) {
            // Show the "back" navigation arrow
            actionBar.p(true);

            // Make the icon white
            Drawable drawable = b.h.c.a_2.c_2.b(this, 2131230954);
            drawable.setColorFilter(b.h.b.e_2.m(b.h.c.a_2.b(this, R.color.white), b.h.d.a_2.SRC_ATOP));
            actionBar.u(drawable);

            // Show the custom toolbar items
            actionBar.o(true);
        }

        // Handle back button navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the activity directly instead of stepping back through
                // fragments.
                finish();
            }
        });

        // Retrieve the help topic from the intent
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1. Any value outside 0 to 2 adds no fragment and leaves the
            // container empty.
            helpTopic = intent.getIntExtra("helpTopic", -1);
        }
        switch (helpTopic) {
            case 0:
                c0 fm = H();
                l0 ft = new b.l.b.a_2(fm);
                VehicleTypeHelpFragment vehicleTypeFrag = new VehicleTypeHelpFragment();
                ft.j(R.id.fragment_container, vehicleTypeFrag);
                ft.d(null);
                ft.e();
                break;
            case 1:
                c0 fm1 = H();
                l0 ft1 = new b.l.b.a_2(fm1);
                HeightHelpFragment heightFrag = new HeightHelpFragment();
                ft1.j(R.id.fragment_container, heightFrag);
                ft1.d(null);
                ft1.e();
                break;
            case 2:
                c0 fm2 = H();
                l0 ft2 = new b.l.b.a_2(fm2);
                AxlesHelpFragment axlesFrag = new AxlesHelpFragment();
                ft2.j(R.id.fragment_container, axlesFrag);
                ft2.d(null);
                ft2.e();
                break;
        }
    }

}
