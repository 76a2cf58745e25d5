package be.dalvivio;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import be.dalvivio.BusinessObjects.MapFacility;
import be.dalvivio.BusinessObjects.MapFloor;
import be.dalvivio.BusinessObjects.MapShop;
import be.dalvivio.Views.PoiView;
import be.dalvivio.Views.ShopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of one floor's shops and points of interest. It supports one-finger drag and pinch zoom,
 * applied through zero-duration animations.
 */
public class MapActivityOld extends Activity {

    /**
     * Gesture state: NONE until a finger touches, DRAG for one finger, ZOOM for two fingers far
     * enough apart.
     */
    static final int NONE          = 0;
    static final int DRAG          = 1;
    static final int ZOOM          = 2;
    int mode                       = NONE;
    private float   oldDist;
    private float   previousPosX   = 0;
    private float   previousPosY   = 0;
    private float   mPosX;
    private float   mPosY;
    private float   mLastTouchX;
    private float   mLastTouchY;

    private List<PoiView> poisList  = new ArrayList<PoiView>();
    public  List<PoiView> getPoisList ( ) { return poisList; }
    public  void setPoisList ( List<PoiView> poisList ) {
        this.poisList = poisList;
    }

    private PointF  mid             = new PointF();

    protected MyAppGlobal myAppGlobal;
    protected FrameLayout topView;
    protected FrameLayout mainView;
    protected FrameLayout shopsView;
    protected FrameLayout poisView;
    protected FrameLayout poisViewParent;
    protected FrameLayout frameToZoomView;


    private float           scale           = 1f;
    private float           mTransX;
    private float           mTransY;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * No pointer is tracked outside a gesture.
     */
    private int             mActivePointerId = INVALID_POINTER_ID;

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.map );
        myAppGlobal             = ( MyAppGlobal ) getApplicationContext();
        topView                 = new FrameLayout( this );
        mainView                = new FrameLayout( this );
        shopsView               = new FrameLayout( this );
        poisView                = new FrameLayout( this );
        poisViewParent          = new FrameLayout( this );
        frameToZoomView         = new FrameLayout( this );

        // The panel is translated as a whole; the shops are zoomed, and the POIs sit above them.
        ( ( FrameLayout ) findViewById( R.id.rootView ) ).addView( topView );
        topView.addView( mainView );
        mainView.addView( frameToZoomView );
        frameToZoomView.addView( shopsView );
        mainView.addView( poisViewParent );
        poisViewParent.addView( poisView );

        drawShops( 1 );
        drawPois( 1 );

        topView.setOnTouchListener( new View.OnTouchListener () {

            @Override
            public boolean onTouch ( View v, MotionEvent event_ ) {
                final int action = event_.getAction();
                // Masking removes the pointer index, so secondary fingers still match the
                // POINTER_DOWN and POINTER_UP cases.
                switch ( action & MotionEvent.ACTION_MASK ) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        final float x = event_.getX();
                        final float y = event_.getY();

                        mLastTouchX = x;
                        mLastTouchY = y;
                        mActivePointerId = event_.getPointerId( 0 );
                        mode = DRAG;

                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        oldDist = spacing( event_ );
                        // A two-finger gesture starts zooming only when the fingers are more than
                        // 10 px apart. This keeps the ratio in ACTION_MOVE from dividing by a
                        // near-zero spacing.
                        if ( oldDist > 10f ) {
                            midPoint( mid, event_ );
                            mode = ZOOM;
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if ( mode == DRAG ) {

                            // The pointer is looked up by id because its index can change when
                            // other fingers lift.
                            final int pointerIndex_ = event_.findPointerIndex(mActivePointerId);
                            final float x = event_.getX(pointerIndex_);
                            final float y = event_.getY(pointerIndex_);

                            final float dx = x - mLastTouchX;
                            final float dy = y - mLastTouchY;

                            mPosX += dx;
                            mPosY += dy;

                            mLastTouchX = x;
                            mLastTouchY = y;

                            // Zero duration with fill-after applies the scale at once and keeps it
                            // after the animation ends. Each move replaces the previous animation.
                            // The pivot (240, 400) is the centre of the 480 x 800 panel sized
                            // below.
                            ScaleAnimation scale_ = new ScaleAnimation( scale, scale, scale, scale, 240, 400 );
                            scale_.setDuration( 0 );
                            scale_.setFillAfter( true );
                            frameToZoomView.startAnimation( scale_ );

                            // From and to are the same, so the view jumps to the accumulated
                            // offset rather than animating to it.
                            TranslateAnimation trans_ = new TranslateAnimation( mPosX, mPosX, mPosY, mPosY );
                            trans_.setDuration( 0 );
                            trans_.setFillAfter( true );
                            topView.startAnimation( trans_ );
                            previousPosX = mPosX;
                            previousPosY = mPosY;

                        } else if ( mode == ZOOM ) {
                            float newDist_ = spacing( event_ );
                            if( newDist_ > 10f ) {
                                // The scale grows by the ratio of finger spacing since the last
                                // move. For example, spacing from 100 to 150 px turns 1.0 into
                                // 1.5. It is then kept within 0.1 to 5.0.
                                scale *= ( newDist_ / oldDist );
                                oldDist = newDist_;
                                scale = Math.max( 0.1f, Math.min( scale, 5.0f ) );

                                ScaleAnimation scale_ = new ScaleAnimation( scale, scale, scale, scale, 240, 400 );
                                scale_.setDuration( 0 );
                                scale_.setFillAfter( true );
                                frameToZoomView.startAnimation( scale_ );

                                TranslateAnimation trans_ = new TranslateAnimation( mPosX, mPosX, mPosY, mPosY );
                                trans_.setDuration( 0 );
                                trans_.setFillAfter( true );
                                topView.startAnimation( trans_ );

                                // The POI panel is resized to match the zoom. At scale 1.5 it
                                // becomes 720 x 1200, and the int cast drops fractions.
                                float widthPoiPanel = 480f * scale;
                                float heightPopiPanel = 800f * scale;
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ( int ) widthPoiPanel, ( int ) heightPopiPanel, Gravity.CENTER );
                                poisViewParent.setLayoutParams( layoutParams );

                                UpdateAllPoisPositionWithScale( scale );
                            }
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    {
                        mode = NONE;
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP:
                    {
                        mode = NONE;
                        // The index of the lifted finger is packed into the action bits.
                        final int pointerIndex_ = ( action & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId  = event_.getPointerId( pointerIndex_ );
                        if ( pointerId == mActivePointerId ) {
                            // If the tracked finger lifts, tracking moves to the other of the
                            // first two fingers. This keeps the next drag delta from jumping.
                            final int newPointerIndex = pointerIndex_ == 0 ? 1 : 0;
                            mLastTouchX = event_.getX( newPointerIndex );
                            mLastTouchY = event_.getY( newPointerIndex );
                            mActivePointerId = event_.getPointerId( newPointerIndex );
                        }

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    {
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    }
                }
                // Returning true keeps this listener receiving the rest of the gesture.
                return true;
            }
        } );
    }

    /**
     * Distance between the first two pointers. The event must hold at least two pointers.
     */
    private float spacing ( MotionEvent event_ ) {
        float x = event_.getX( 0 ) - event_.getX( 1 );
        float y = event_.getY( 0 ) - event_.getY( 1 );
        return FloatMath.sqrt( x * x + y * y );
    }

    /**
     * Writes the average of the first two pointers into point, which the caller owns.
     */
    private void midPoint ( PointF point, MotionEvent event_ ) {
        float x = event_.getX( 0 ) + event_.getX( 1 );
        float y = event_.getY( 0 ) + event_.getY( 1 );
        point.set( x / 2, y / 2 );
    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.map_menu, menu );
        return true;
    }

    private void drawShops ( int floor_ ) {
        // Only the first floor with a matching number is drawn.
        for ( MapFloor floorTemp_ : myAppGlobal.getFloorList() ) {
            if ( floorTemp_.getFloorNumber() == floor_ ) {
                for ( MapShop mapShopTemp_ : floorTemp_.getMapShops() ) {
                    ShopView shopView_ = new ShopView( this, mapShopTemp_ );
                    shopsView.addView( shopView_ );
                }
                break;
            }
        }
    }

    private void drawPois ( int floor_ ) {
        for ( MapFloor floorTemp_ : myAppGlobal.getFloorList() ) {
            if ( floorTemp_.getFloorNumber() == floor_ ) {
                for ( MapFacility mapFacilityTemp_ : floorTemp_.getMapFacilities() ) {
                    PoiView poiView_ = new PoiView( this, mapFacilityTemp_ );
                    // Each POI is kept in the list so zoom changes can update its margins.
                    getPoisList().add( poiView_ );
                    poiView_.setOnClickListener( new View.OnClickListener () {
                        @Override
                        public void onClick ( View v ) {
                            FrameLayout.LayoutParams inflate = new FrameLayout.LayoutParams( 32, 32, Gravity.TOP | Gravity.LEFT );
                            inflate.setMargins( 240, 400, 0, 0 );
                            v.setLayoutParams( inflate );
                            v.invalidate();
                        }
                    } );
                    poisView.addView( poiView_ );
                }
                break;
            }
        }
    }

    /**
     * Applies the current zoom factor to every POI created by drawPois.
     */
    private void UpdateAllPoisPositionWithScale ( float scale ) {
        for ( PoiView poiViewTemp_ : getPoisList() ) {
            poiViewTemp_.UpdateMarginWithScale( scale );
        }
    }
}
