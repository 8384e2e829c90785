/*
 * Wraps every image and background drawable set on this ImageView in a RoundedDrawable and copies
 * the view's corner radius, border, oval flag, tile modes and scale type onto it. Each image
 * setter converts its input, calls updateDrawable to apply the current settings, then hands the
 * result to the base ImageView. setScaleType re-applies the settings to the drawables already
 * held. The last loaded resource ID is kept in resId so that repeated setImageResource calls with
 * the same ID do nothing.
 */
package com.igaworks.adpopcorn.pluslock.rounded;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;

public class RoundedImageView extends ImageView {
	public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;
	
    private static final ScaleType[] SCALE_TYPES = {
        ScaleType.MATRIX,
        ScaleType.FIT_XY,
        ScaleType.FIT_START,
        ScaleType.FIT_CENTER,
        ScaleType.FIT_END,
        ScaleType.CENTER,
        ScaleType.CENTER_CROP,
        ScaleType.CENTER_INSIDE
    };
    
    private Drawable backgroundDrawable;
    private Drawable imageDrawable;

    private float cornerRadius = 0;
    private float borderWidth = 0;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    /**
     * Requested scale type, kept here because the base view may be given FIT_XY instead; null
     * until setScaleType runs.
     */
    private ScaleType scaleType;
    private boolean isOval = false;
    private boolean mutateBackground = false;
    /**
     * ID loaded by setImageResource; 0 means none, and it is cleared by the other image setters
     * and by a failed load.
     */
    private int resId;
    private Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
	private Shader.TileMode tileModeY = DEFAULT_TILE_MODE;

	/**
	 * Only the radius is set here, so drawables get no border width, a black border color, no oval
	 * shape and clamped tiling unless those fields change.
	 */
	public RoundedImageView(Context context, float radius) {
		super(context);
		this.cornerRadius = radius;
	}
    

    
    /**
     * Applies the settings to a RoundedDrawable, or recurses into each layer of a LayerDrawable so
     * nested RoundedDrawables are styled too; null and other drawable types are left unchanged.
     */
    private void updateDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable)
                .setScaleType(scaleType)
                .setCornerRadius(cornerRadius)
                .setBorderWidth(borderWidth)
                .setBorderColor(borderColor)
                .setOval(isOval)
                .setTileModeX(tileModeX)
                .setTileModeY(tileModeY);
        } else if (drawable instanceof LayerDrawable) {
            // loop through layers to and set drawable parameters
            LayerDrawable ld = (LayerDrawable) drawable;
            int num = ld.getNumberOfLayers();
            
            for (int i = 0; i < num; i++) {
                updateDrawable(ld.getDrawable(i));
            }
        }
    }
    
    private void updateBackground(boolean wrap) {
        // Backgrounds are wrapped and styled only when mutateBackground is set; otherwise the
        // background passes through unchanged.
        if (!mutateBackground) {
            return;
        }
        
        // wrap is false when only the settings changed, so an already wrapped background is not
        // wrapped a second time.
        if (wrap) {
            backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
        }
        
        updateDrawable(backgroundDrawable);
    }
    
    private Drawable loadDrawableResource() {
        Drawable drawable = null;
        
        Resources r = getResources();
        // With no Resources the method returns null without wrapping it.
        if (r == null) {
            return drawable;
        }
        
        if (resId != 0) {
            try {
                drawable = r.getDrawable(resId);
            } catch (Exception e) {
                // Clearing resId means a later setImageResource with the same ID no longer matches
                // it and loads again.
                Log.w("RoundedImageView", "Unable to find resource: " + resId, e);
                // Don't try again.
                resId = 0;
            }
        }
        
        return RoundedDrawable.fromDrawable(drawable);
    }
    
    private void updateImageDrawable() {    
        updateDrawable(imageDrawable);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws after every drawable state change so the view shows its new state.
        invalidate();
    }

    /**
     * Return the current scale type in use by this ImageView.
     */
    @Override
    public ScaleType getScaleType() {
        // Returns the requested type, which can differ from the FIT_XY that the base view actually
        // uses.
        return scaleType;
    }

    @Override
    public void setBackground(Drawable background) {
        // Routing through setBackgroundDrawable gives both background setters the same wrapping
        // path.
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    	backgroundDrawable = background;
        updateBackground(true);
        super.setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing resId lets a later setImageResource call with the previous ID load it again.
        resId = 0;
        imageDrawable = RoundedDrawable.fromBitmap(bm);
        updateImageDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        resId = 0;
        imageDrawable = RoundedDrawable.fromDrawable(drawable);
        updateImageDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        if (this.resId != resId) {
            this.resId = resId;
            imageDrawable = loadDrawableResource();
            updateImageDrawable();
            super.setImageDrawable(imageDrawable);
        }
    }
    
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // The base class loads the URI; its drawable is then set again so it is wrapped and styled
        // like any other image.
        setImageDrawable(getDrawable());
    }
    
    @Override
    public void setScaleType(ScaleType scaleType) {
    	assert scaleType != null;
        
        // Setting the current type again does nothing.
        if (this.scaleType != scaleType) {
        	this.scaleType = scaleType;
        	
        	// Every type except MATRIX reaches the base view as FIT_XY, and the stored type goes
        	// to the rounded drawables through updateDrawable; for example, CENTER_CROP is stored,
        	// while the base view uses FIT_XY.
        	switch (scaleType) {
        	case CENTER:
        	case CENTER_CROP:
        	case CENTER_INSIDE:
        	case FIT_CENTER:
        	case FIT_END:
        	case FIT_START:
        	case FIT_XY:
        		super.setScaleType(ScaleType.FIT_XY);
        		break;
        	default:
        		super.setScaleType(scaleType);
        		break;
        	}

            updateImageDrawable();
            updateBackground(false);
            invalidate();
        }
    }
    
}
