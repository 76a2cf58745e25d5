/*
 * Shows floor 1 of the map from the application's floor list, with shop views in a layer that is
 * zoomed and POI views in a layer above it, and lets the user pan with one finger and pinch-zoom
 * with two on the top frame. The touch listener keeps the gesture mode, the active pointer, the
 * pan offset and the scale in shared fields, and turns them into zero-duration, fill-after
 * animations that act as lasting transforms. A zoom also resizes the POI layer and asks each
 * recorded POI to move for the new scale.
 */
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

public class MapActivityOld extends Activity {

    /**
     * Gesture state for the touch listener: a first finger down sets DRAG, a second finger more
     * than 10 px away sets ZOOM, and any finger going up sets NONE.
     */
    static final int NONE          = 0;
    static final int DRAG          = 1;
    static final int ZOOM          = 2;
    int mode                       = NONE;
    /**
     * Distance between the first two pointers at the last zoom step; the ratio of the new distance
     * to it scales the zoom.
     */
    private float   oldDist;
    private float   previousPosX   = 0;
    private float   previousPosY   = 0;
    /**
     * Pan offset in pixels, added to on each drag move and never reset, so pans add up across
     * gestures.
     */
    private float   mPosX;
    private float   mPosY;
    private float   mLastTouchX;
    private float   mLastTouchY;

    /**
     * Holds every PoiView that drawPois creates, so a zoom can update each one; drawPois adds to
     * whatever list the setter last installed.
     */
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


    /**
     * Current zoom factor, starting at 1 and kept between 0.1 and 5 after each pinch step.
     */
    private float           scale           = 1f;
    private float           mTransX;
    private float           mTransY;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Id of the finger that drives dragging; ids stay the same across events while pointer indices
     * can change.
     */
    private int             mActivePointerId = INVALID_POINTER_ID;

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.map );
        // The application object must be a MyAppGlobal, or this cast throws ClassCastException.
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
        // The POI parent is a sibling of frameToZoomView, not its child, so the shop scale
        // animation does not stretch the POIs, and being added later it draws on top.
        mainView.addView( poisViewParent );
        poisViewParent.addView( poisView );

        // If no floor has number 1, both layers stay empty.
        drawShops( 1 );
        drawPois( 1 );

        topView.setOnTouchListener( new View.OnTouchListener () {

            @Override
            public boolean onTouch ( View v, MotionEvent event ) {
                final int action = event.getAction();
                // Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger caused them.
                switch ( action & MotionEvent.ACTION_MASK ) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        final float x = event.getX();
                        final float y = event.getY();

                        mLastTouchX = x;
                        mLastTouchY = y;
                        mActivePointerId = event.getPointerId( 0 );
                        mode = DRAG;

                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        oldDist = spacing( event );
                        // Below 10 px the fingers are treated as one point, which keeps a tiny
                        // starting distance from producing a huge ratio, and the mode stays DRAG.
                        if ( oldDist > 10f ) {
                            midPoint( mid, event );
                            mode = ZOOM;
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if ( mode == DRAG ) {

                            // Turns the stored id into this event's index before reading
                            // coordinates.
                            final int pointerIndex = event.findPointerIndex(mActivePointerId);
                            final float x = event.getX(pointerIndex);
                            final float y = event.getY(pointerIndex);

                            // Example: the finger moves from x 100 to 130, so dx is 30 and mPosX
                            // grows by 30, which moves the whole top frame 30 px right.
                            final float dx = x - mLastTouchX;
                            final float dy = y - mLastTouchY;

                            mPosX += dx;
                            mPosY += dy;

                            mLastTouchX = x;
                            mLastTouchY = y;

                            // The current scale is applied again with the new translation; the
                            // pivot 240, 400 is half of the 480 by 800 size used for the POI
                            // panel.
                            ScaleAnimation scaleAnimation = new ScaleAnimation( scale, scale, scale, scale, 240, 400 );
                            scaleAnimation.setDuration( 0 );
                            scaleAnimation.setFillAfter( true );
                            frameToZoomView.startAnimation( scaleAnimation );

                            TranslateAnimation translateAnimation = new TranslateAnimation( mPosX, mPosX, mPosY, mPosY );
                            translateAnimation.setDuration( 0 );
                            translateAnimation.setFillAfter( true );
                            topView.startAnimation( translateAnimation );
                            previousPosX = mPosX;
                            previousPosY = mPosY;

                        } else if ( mode == ZOOM ) {
                            float newDist = spacing( event );
                            if( newDist > 10f ) {
                                // Example: oldDist 200 and newDist 250 multiply a scale of 1 by
                                // 1.25; oldDist then becomes 250, so the next step is relative. A
                                // scale of 4.5 times 1.2 gives 5.4, which the clamp cuts to 5.
                                scale *= ( newDist / oldDist );
                                oldDist = newDist;
                                scale = Math.max( 0.1f, Math.min( scale, 5.0f ) );

                                ScaleAnimation scaleAnimation = new ScaleAnimation( scale, scale, scale, scale, 240, 400 );
                                scaleAnimation.setDuration( 0 );
                                scaleAnimation.setFillAfter( true );
                                frameToZoomView.startAnimation( scaleAnimation );

                                TranslateAnimation translateAnimation = new TranslateAnimation( mPosX, mPosX, mPosY, mPosY );
                                translateAnimation.setDuration( 0 );
                                translateAnimation.setFillAfter( true );
                                topView.startAnimation( translateAnimation );

                                // At scale 1.25 the centred POI panel becomes 600 by 1000; the int
                                // cast drops any fraction.
                                float widthPoiPanel = 480f * scale;
                                float heightPoiPanel = 800f * scale;
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ( int ) widthPoiPanel, ( int ) heightPoiPanel, Gravity.CENTER );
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
                        // Lifting any finger ends the gesture, so the finger left on a pinch does
                        // not drag until a new ACTION_DOWN. If the lifted finger was the active
                        // one, tracking moves to the other of the first two pointers.
                        mode = NONE;
                        final int pointerIndex = ( action & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId  = event.getPointerId( pointerIndex );
                        if ( pointerId == mActivePointerId ) {
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            mLastTouchX = event.getX( newPointerIndex );
                            mLastTouchY = event.getY( newPointerIndex );
                            mActivePointerId = event.getPointerId( newPointerIndex );
                        }

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    {
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    }
                }
                // Returning true consumes every event, so this listener keeps getting the later
                // move and up events of the gesture.
                return true;
            }
        } );
    }

    /**
     * Straight-line distance between pointers 0 and 1, so it needs two pointers; for (0,0) and
     * (30,40) it returns 50.
     */
    private float spacing ( MotionEvent event ) {
        float x = event.getX( 0 ) - event.getX( 1 );
        float y = event.getY( 0 ) - event.getY( 1 );
        return FloatMath.sqrt( x * x + y * y );
    }

    /**
     * Writes into the given PointF instead of returning a new one; (100,200) and (300,400) give
     * (200,300).
     */
    private void midPoint ( PointF point, MotionEvent event ) {
        float x = event.getX( 0 ) + event.getX( 1 );
        float y = event.getY( 0 ) + event.getY( 1 );
        point.set( x / 2, y / 2 );
    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.map_menu, menu );
        return true;
    }

    /**
     * Uses only the first floor whose number matches and adds one ShopView for each of its shops,
     * then stops searching.
     */
    private void drawShops ( int floorNumber ) {
        for ( MapFloor floor : myAppGlobal.getFloorList() ) {
            if ( floor.getFloorNumber() == floorNumber ) {
                for ( MapShop mapShop : floor.getMapShops() ) {
                    ShopView shopView = new ShopView( this, mapShop );
                    shopsView.addView( shopView );
                }
                break;
            }
        }
    }

    /**
     * Same floor search as drawShops, but each POI is also recorded in the list for later
     * rescaling and gets a click handler.
     */
    private void drawPois ( int floorNumber ) {
        for ( MapFloor floor : myAppGlobal.getFloorList() ) {
            if ( floor.getFloorNumber() == floorNumber ) {
                for ( MapFacility mapFacility : floor.getMapFacilities() ) {
                    PoiView poiView = new PoiView( this, mapFacility );
                    getPoisList().add( poiView );
                    poiView.setOnClickListener( new View.OnClickListener () {
                        @Override
                        public void onClick ( View v ) {
                            // A tapped POI is set to 32 by 32 with its top-left at 240, 400 in the
                            // POI layer, the same point as the scale pivot, and then redrawn.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( 32, 32, Gravity.TOP | Gravity.LEFT );
                            layoutParams.setMargins( 240, 400, 0, 0 );
                            v.setLayoutParams( layoutParams );
                            v.invalidate();
                        }
                    } );
                    poisView.addView( poiView );
                }
                break;
            }
        }
    }

    /**
     * The scale parameter hides the field of the same name; each PoiView works out its own margins
     * from the value passed in.
     */
    private void UpdateAllPoisPositionWithScale ( float scale ) {
        for ( PoiView poiView : getPoisList() ) {
            poiView.UpdateMarginWithScale( scale );
        }
    }
}
