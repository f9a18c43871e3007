package app.map.info;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import c.c.a.b.b1;
import c.c.a.b.b2;
import c.c.a.b.d2;
import c.c.a.b.e2;
import c.c.a.b.f1;
import c.c.a.b.f2;
import c.c.a.b.g2;
import c.c.a.b.g3.e1;
import c.c.a.b.i3.n;
import c.c.a.b.i3.p;
import c.c.a.b.j3.j0;
import c.c.a.b.m3.a0;
import c.c.a.b.q2;
import c.c.a.b.s1;
import c.c.a.b.t1;
import c.c.a.b.u2;
import c.c.a.b.v2;

import com.google.android.exoplayer2.ui.PlayerView;

import app.sync.records.SiteRecord;

import gov.ny.thruway.nysta.R;

import java.util.List;

/**
 * Camera card that plays the site's video stream or shows the no-video text. The layout listener
 * and the player stay referenced so i0 can detach and stop them.
 */
public class CameraInfoFragment extends BaseMapInfoFragment {
    public ViewGroup container;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public PlayerView playerView;
    public TextView noVideoView;
    public SiteRecord camera;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.map_info_camera, container, false);
        // Saved state rebuilds the camera and replaces any camera assigned before. Keys must match
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            String id = savedInstanceState.getString("id");
            String desc = savedInstanceState.getString("desc");
            String videoUrl = savedInstanceState.getString("videourl");
            boolean isActive = savedInstanceState.getBoolean("isActive");
            String direction = savedInstanceState.getString("direction");
            camera = new SiteRecord(id, desc, videoUrl, isActive, direction);
        }

        if (camera != null) {
            this.container = layout.findViewById(R.id.container);
            playerView = layout.findViewById(R.id.video);
            noVideoView = layout.findViewById(R.id.no_video);

            // Kept in layoutListener so i0 can remove it if the first layout never came.
            this.container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CameraInfoFragment.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onHeightKnown(CameraInfoFragment.this.container.getHeight());
                }
            });
            // consumes taps on the card
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            TextView title = layout.findViewById(R.id.title);
            TextView shortDesc = layout.findViewById(R.id.short_desc);
            title.setText(camera.desc);
            shortDesc.setText(camera.direction);

            // With no video URL, or an inactive camera, the fallback text shows and no player is
            // created. The listener below is then never attached.
            if (playerView == null || camera.videoUrl == null || !camera.isActive) {
                noVideoView.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
                return layout;
            }

            Context context = I0();
            // the builder may only build once
            f1 builder = new f1(context);
            j0.r(!builder.r);
            builder.r = true;
            q2 player = new q2(builder);
            playerView.setUseController(false);
            playerView.setPlayer(player);
            // The stream is built from camera.videoUrl. The controller is hidden, so playback
            // starts without user controls.
            player.f0(s1.b(camera.videoUrl));
            player.e();
            player.i(true);
            player.m(new e2.e_2() {
                @Override
                public void A(e2.b_2 value) {
                    g2.a(this, value);
                }

                @Override
                public void H(u2 value, int code) {
                    g2.w(this, value, code);
                }

                @Override
                public void I(float value) {
                    g2.z(this, value);
                }

                // Only state 3 hides the fallback text. Every other state leaves the visibility
                // unchanged.
                @Override
                public void O(int state) {
                    if (state == 3) {
                        noVideoView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void P(boolean flag, int code) {
                    g2.k(this, flag, code);
                }

                // This callback and the others that only forward pass this listener and their
                // arguments unchanged to static methods of g2 or f2.
                @Override
                public void R(e1 first, n second) {
                    f2.s(this, first, second);
                }

                @Override
                public void S(b1 value) {
                    g2.c(this, value);
                }

                @Override
                public void U(t1 value) {
                    g2.i(this, value);
                }

                @Override
                public void X(boolean flag) {
                    g2.t(this, flag);
                }

                @Override
                public void Y(p value) {
                    f2.r(this, value);
                }

                @Override
                public void Z(int first, int second) {
                    g2.v(this, first, second);
                }

                @Override
                public void a() {
                    g2.r(this);
                }

                @Override
                public void a0(d2 value) {
                    g2.l(this, value);
                }

                @Override
                public void b() {
                    f2.o(this);
                }

                @Override
                public void c(boolean flag) {
                    g2.u(this, flag);
                }

                @Override
                public void d(List list) {
                    g2.b(this, list);
                }

                @Override
                public void d0(e2 source, e2.d_2 events) {
                    g2.e(this, source, events);
                }

                @Override
                public void e(a0 value) {
                    g2.y(this, value);
                }

                @Override
                public void f(c.c.a.b.e3.a_2 value) {
                    g2.j(this, value);
                }

                @Override
                public void g0(b2 error) {
                    g2.p(this, error);
                }

                @Override
                public void h(e2.f_2 first, e2.f_2 second, int code) {
                    g2.q(this, first, second, code);
                }

                @Override
                public void i(int value) {
                    g2.n(this, value);
                }

                @Override
                public void j(boolean flag, int state) {
                    f2.k(this, flag, state);
                }

                @Override
                public void j0(int value, boolean flag) {
                    g2.d(this, value, flag);
                }

                @Override
                public void k(boolean flag) {
                    f2.d(this, flag);
                }

                @Override
                public void l(int value) {
                    f2.l(this, value);
                }

                @Override
                public void l0(boolean flag) {
                    g2.g(this, flag);
                }

                @Override
                public void s(int value) {
                    g2.s(this, value);
                }

                @Override
                public void u(v2 value) {
                    g2.x(this, value);
                }

                @Override
                public void w(boolean flag) {
                    g2.f(this, flag);
                }

                @Override
                public void y(s1 item, int code) {
                    g2.h(this, item, code);
                }

                // This is the only callback that shows the fallback text and hides the player view
                // again.
                @Override
                public void z(b2 error) {
                    noVideoView.setVisibility(View.VISIBLE);
                    CameraInfoFragment.this.playerView.setVisibility(View.GONE);
                }
            });
        }
        return layout;
    }

    @Override
    public void i0() {
        // P is set before the cleanup below.
        P = true;
        // The listener removes itself after the first layout. This removal covers the case where
        // that layout never happened. The dispatch then runs any other layout listeners still
        // registered.
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        // A player exists only when the video path ran. When the fallback text was shown, none was
        // set and this step is skipped.
        e2 player = playerView.getPlayer();
        if (player != null) {
            player.a();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreateView.
        outState.putString("id", camera.id);
        outState.putString("desc", camera.desc);
        outState.putString("videourl", camera.videoUrl);
        outState.putBoolean("isActive", camera.isActive);
        outState.putString("direction", camera.direction);
    }
}
