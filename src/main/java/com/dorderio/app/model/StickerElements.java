/*
 * Converts editor elements to sticker objects for the canvas, and converts stickers back into
 * editor elements. convertToSticker chooses a source by element type: a cached, file or local
 * bitmap, a downloaded image, a parsed SVG, or a text sticker built on the UI thread. Each kind is
 * handed to applyElementToSticker, which copies the element's state into the sticker, builds its
 * matrix and invokes the callback. updateEditorElement reverses this by reading the matrix back
 * into canvas-relative values and merging the result into a list by id. For image and SVG
 * stickers, the async context's weak reference must hold an object that is both a Context and a
 * CanvasSize.
 */
package com.dorderio.app.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import graphics.PictureDrawersKt;
import kotlin.math.MathKt;

import app.sticker.ElementSource;
import app.sticker.TextSticker;

import org.jetbrains.anko.AnkoAsyncContext;

import com.dorderio.app.utilities.FileUploadKt;
import com.dorderio.app.utilities.PingKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.widget.stickerView.DrawableSticker;
import com.dorderio.certificates.R;
import com.dorderio.core.util.PicassoKt;
import com.pixplicity.sharp.Sharp;

import kotlin.jvm.functions.Function2;

import app.util.ThemeUtils;

import kotlin.jvm.internal.Intrinsics;
import com.dorderio.core.util.Logger2;

import app.search.AppUtils;

import com.pixplicity.sharp.SharpPicture;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;

import kotlin.text.StringsKt;

import org.jetbrains.anko.AsyncKt;

import kotlin.Unit;
import kotlin.io.FilesKt;

public final class StickerElements {
    /**
     * Bitmaps are fetched here with get() calls on the caller's thread, while text stickers are
     * posted to the UI thread. If the weak reference has been cleared before resources are needed,
     * the case breaks and the callback is never invoked.
     */
    public static void convertToSticker(AnkoAsyncContext caller, EditorElement element, Function2 callback) {
        try {
            Intrinsics.checkNotNullParameter(caller, "caller");
            ElementType type = element.getType();
            switch (type) {
                case imageSticker:
                case elementSticker: {
                    String url = element.getUrl();
                    File file;
                    if (url != null && AppUtils.isHttpUrl(url)) {
                        File tempDir = ThemeUtils.tempDir;
                        String url2 = element.getUrl();
                        Intrinsics.checkNotNull(url2);
                        file = new File(tempDir, StringsKt.replace(StringsKt.replace(url2, File.separatorChar, '_', false), File.pathSeparatorChar, '-', false));
                    } else {
                        file = null;
                    }
                    File file2;
                    // A cached copy from an earlier download is used directly and skips the
                    // network.
                    if (file != null && file.exists()) {
                        file2 = file;
                    } else if (file == null) {
                        String url3 = element.getUrl();
                        if (url3 != null && StringsKt.startsWith(url3, "file:", false)) {
                            String url4 = element.getUrl();
                            // Going through URI decodes a file: URL into a File. A non-absolute or
                            // otherwise invalid file URI makes new File(URI) throw, and that
                            // exception propagates through sneakyThrow.
                            URI uri = new URL(url4).toURI();
                            file2 = new File(uri);
                        } else {
                            String url5 = element.getUrl();
                            if (url5 != null && !AppUtils.isHttpUrl(url5)) {
                                String localPath = element.getUrl();
                                Intrinsics.checkNotNull(localPath);
                                file2 = new File(localPath);
                            } else {
                                // Reached only when the URL is null, because every non-null,
                                // non-HTTP URL was handled above.
                                file2 = null;
                            }
                        }
                    } else {
                        file2 = null;
                    }
                    String url6;
                    String deviceUrl;
                    if (file2 == null && (url6 = element.getUrl()) != null) {
                        // Only remote images get a device-specific variant: a "/tab/" or
                        // "/mobile/" segment is added according to the is_tablet boolean resource.
                        deviceUrl = UtilsKt.withPathSegment(url6, ThemeUtils.getBoolean(R.bool.is_tablet) ? "/tab/" : "/mobile/");
                    } else {
                        deviceUrl = null;
                    }
                    Bitmap bitmap;
                    try {
                        // A load failure is logged and leaves bitmap null, so the fallbacks below
                        // and the placeholder can still run.
                        bitmap = (file2 != null ? PicassoKt.loadFileHighPriority(file2) : PicassoKt.resizeToDisplay(PicassoKt.loadPath(deviceUrl), 0, 0)).get();
                    } catch (Throwable th) {
                        Logger2.logError(th);
                        bitmap = null;
                    }
                    // Fallbacks run only for a failed device-variant download for which
                    // checkStaticLink returns false. The original URL is tried first, then the
                    // thumbnail; each failure is logged and leaves bitmap null.
                    if (bitmap == null && deviceUrl != null && !PingKt.checkStaticLink(deviceUrl)) {
                        try {
                            bitmap = PicassoKt.resizeToDisplay(PicassoKt.loadPath(element.getUrl()), 0, 0).get();
                        } catch (Throwable th2) {
                            Logger2.logWithPriority(th2, 5);
                        }
                        if (bitmap == null) {
                            try {
                                bitmap = PicassoKt.loadPath(element.getThumbUrl()).get();
                            } catch (Throwable th4) {
                                Logger2.logWithPriority(th4, 5);
                            }
                        }
                    }
                    // The media type records whether the image came from a device file or only
                    // from a URL. The type can be switched to local below once the download has
                    // been cached.
                    int mediaType = Media.typeLocalUrl;
                    if (file2 == null) {
                        mediaType = Media.typeOnlineUrl;
                    }
                    Media media = new Media(mediaType);
                    media.copyLicenseDataFrom(element);
                    media.setBackgroundRemoved(element.getBackgroundRemoved());
                    if (file2 != null) {
                        media.setUrl(file2.getPath());
                        media.setFileUrl(file2.getPath());
                    } else {
                        media.setUrl(element.getUrl());
                        media.setThumbUrl(element.getThumbUrl());
                        // Caching happens only when an HTTP URL's cache file was missing and the
                        // download succeeded. The format is JPEG when the cache file's extension
                        // maps to image/jpeg, and PNG otherwise; PNG ignores the quality value of
                        // 90. Only after a successful write does the media point at the local file
                        // with no thumbnail. On failure it stays an online URL.
                        if (bitmap != null && file != null) {
                            // Cache the downloaded image locally
                            try {
                                try (FileOutputStream out = new FileOutputStream(file)) {
                                    bitmap.compress(Intrinsics.areEqual(UtilsKt.mimeTypeFor(FilesKt.getExtension(file)), "image/jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
                                }
                                media.setType(Media.typeLocalUrl);
                                media.setUrl(file.getPath());
                                media.setFileUrl(file.getPath());
                                media.setThumbUrl(null);
                            } catch (Throwable th3) {
                                Logger2.logWithPriority(th3, 5);
                            }
                        }
                    }
                    if (bitmap != null) {
                        media.setSize(new Size(bitmap.getWidth(), bitmap.getHeight()));
                    } else if (element.getSize() != null) {
                        // Placeholder bitmap of the element's size
                        Size size = element.getSize();
                        Intrinsics.checkNotNull(size);
                        // createBitmap needs positive dimensions, so each side is rounded and
                        // clamped to at least 1. For example, 0.4 x 120.6 gives a 1 x 121
                        // transparent bitmap. If there is neither a bitmap nor a size, bitmap
                        // stays null.
                        int max = Math.max(1, MathKt.roundToInt(size.getWidth()));
                        Size size2 = element.getSize();
                        Intrinsics.checkNotNull(size2);
                        bitmap = Bitmap.createBitmap(max, Math.max(1, MathKt.roundToInt(size2.getHeight())), Bitmap.Config.ARGB_8888);
                        Size size3 = element.getSize();
                        Intrinsics.checkNotNull(size3);
                        media.setSize(size3);
                    }
                    Context context = (Context) caller.weakRef.get();
                    Resources resources;
                    if (context == null) {
                        resources = null;
                    } else {
                        resources = context.getResources();
                    }
                    if (resources == null) {
                        break;
                    }
                    // elementSticker becomes an ELEMENT drawable and imageSticker an IMAGE
                    // drawable; updateEditorElement maps these back the same way.
                    applyElementToSticker(caller, null, element, callback, new DrawableSticker(new BitmapDrawable(resources, bitmap), media, element.getType() == ElementType.elementSticker ? DrawableSticker.Type.ELEMENT : DrawableSticker.Type.IMAGE));
                    break;
                }
                case svgSticker: {
                    String url7 = element.getUrl();
                    Intrinsics.checkNotNull(url7);
                    // The SVG URL must be a non-null local path; this branch never downloads.
                    File file3 = new File(url7);
                    String str = Sharp.TAG;
                    SharpPicture picture = UtilsKt.parseSvg(Sharp.loadFile(file3));
                    Drawable drawable;
                    if (picture != null) {
                        drawable = PictureDrawersKt.toCroppedPictureDrawer(picture);
                    } else {
                        Context context2 = (Context) caller.weakRef.get();
                        Resources resources2 = context2 == null ? null : context2.getResources();
                        // Like the bitmap path, a cleared context ends the case without calling
                        // the callback. A missing element size throws here, because it is needed
                        // for the placeholder.
                        if (resources2 == null) {
                            break;
                        }
                        Size size4 = element.getSize();
                        Intrinsics.checkNotNull(size4);
                        int max2 = Math.max(1, MathKt.roundToInt(size4.getWidth()));
                        Size size5 = element.getSize();
                        Intrinsics.checkNotNull(size5);
                        drawable = new BitmapDrawable(resources2, Bitmap.createBitmap(max2, Math.max(1, MathKt.roundToInt(size5.getHeight())), Bitmap.Config.ARGB_8888));
                    }
                    // The SVG path is kept as fileUrl, which updateEditorElement prefers when it
                    // restores the element's URL.
                    Media media2 = new Media(Media.typeAsset);
                    media2.setFileUrl(element.getUrl());
                    if (element.getSize() != null) {
                        Size size6 = element.getSize();
                        Intrinsics.checkNotNull(size6);
                        media2.setSize(size6);
                    }
                    DrawableSticker drawableSticker = new DrawableSticker(drawable, media2, DrawableSticker.Type.SVG);
                    drawableSticker.svgCache = element.getFillColor();
                    drawableSticker.svgSource = element.getStrokeColor();
                    drawableSticker.aspectRatio = element.getStrokeWidth();
                    Collection vectorShapes = element.getVectorShapes();
                    if (vectorShapes != null && !vectorShapes.isEmpty()) {
                        // Each shape id must parse as an integer, or else NumberFormatException
                        // escapes. A missing fill colour defaults to "#000000". Opacity is stored
                        // only when the shape has its own fill colour, and stroke opacity only
                        // when it has a stroke colour. updateEditorElement uses these null markers
                        // to decide whether to restore the fill and the stroke.
                        drawableSticker.vectorFills = new ArrayList();
                        Iterable iterable = (Iterable) element.getVectorShapes();
                        Intrinsics.checkNotNull(iterable);
                        Collection collection = drawableSticker.vectorFills;
                        Intrinsics.checkNotNull(collection);
                        Iterator it2 = iterable.iterator();
                        while (it2.hasNext()) {
                            EditorElement editorElement = (EditorElement) it2.next();
                            int parseInt = Integer.parseInt(editorElement.getId());
                            String fillColor = editorElement.getFillColor();
                            if (fillColor == null) {
                                fillColor = "#000000";
                            }
                            collection.add(new DrawableSticker.VectorFill(parseInt, fillColor, editorElement.getFillColor() == null ? null : Float.valueOf(editorElement.getOpacity()), editorElement.getStrokeColor() == null ? null : Float.valueOf(editorElement.getStrokeOpacity())));
                        }
                    }
                    applyElementToSticker(caller, null, element, callback, drawableSticker);
                    break;
                }
                case textSticker: {
                    // Text stickers are built on the UI thread by StickerElementsContextReady,
                    // which receives the same element and callback.
                    AsyncKt.uiThread(caller, new StickerElementsContextReady(element, caller, callback));
                    break;
                }
                default:
                    // Any other type still gets a callback, with a null sticker.
                    applyElementToSticker(caller, null, element, callback, null);
                    break;
            }
        } catch (Throwable thrown) {
            // Every throwable, including checked ones from the URL and URI calls, propagates
            // unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is never checked at runtime. The throw rethrows the
        // original object, and the declared RuntimeException return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * A null sticker skips all setup and only invokes the callback. When no canvasSize is passed,
     * it is taken from the weak reference. If that object is not a CanvasSize, the method returns
     * without invoking the callback.
     */
    public static final <T extends Context> void applyElementToSticker(AnkoAsyncContext<T> asyncContext, CanvasSize canvasSize, EditorElement editorElement, Function2<? super AnkoAsyncContext<T>, ? super ElementSource, Unit> callback, ElementSource elementSource) {
        if (elementSource != null) {
            if (canvasSize == null) {
                Object obj = asyncContext.weakRef.get();
                if (!(obj instanceof CanvasSize)) {
                    obj = null;
                }
                canvasSize = (CanvasSize) obj;
                if (canvasSize == null) {
                    return;
                }
            }
            elementSource.stickerId = editorElement.getId();
            // Opacity in 0..1 becomes an alpha in 0..255 with rounding, so 0.5 gives 127.5 and
            // then 128.
            elementSource.setAlpha(MathKt.roundToInt(editorElement.getOpacity() * 255));
            elementSource.locked = editorElement.getLocked();
            elementSource.flippedHorizontally = editorElement.getFlippedHorizontally();
            elementSource.flippedVertically = editorElement.getFlippedVertically();
            elementSource.startTime = editorElement.getStartTime();
            elementSource.endTime = editorElement.getEndTime();
            elementSource.fadeTime = editorElement.getFadeTime();
            // setScale resets the matrix, so the steps after it build the transform in order:
            // scale, crop, flip, rotate about the origin, then translate. For example, canvas
            // scale 2 and element scale 0.5 give a matrix scale of 1.
            elementSource.matrix.setScale(canvasSize.getScale() * editorElement.getScale(), canvasSize.getScale() * editorElement.getScale());
            if (editorElement.getType() == ElementType.textSticker) {
                ((TextSticker) elementSource).updateLayout();
            } else {
                DrawableSticker drawableSticker = (DrawableSticker) elementSource;
                RectF cropArea = editorElement.getCropArea();
                // The float crop area is truncated toward zero for the integer Rect, so a left of
                // 10.7 becomes 10.
                drawableSticker.cropRect = cropArea == null ? null : new Rect((int) cropArea.left, (int) cropArea.top, (int) cropArea.right, (int) cropArea.bottom);
                drawableSticker.applyCrop(null, null);
            }
            if (elementSource.flippedHorizontally || elementSource.flippedVertically) {
                // Bit 1 marks a horizontal flip and bit 2 a vertical flip, so a sticker flipped
                // both ways passes 3.
                ElementSource.flip(elementSource, (elementSource.flippedHorizontally ? 1 : 0) | (elementSource.flippedVertically ? 2 : 0));
            }
            elementSource.matrix.postRotate(editorElement.getRotation());
            Matrix matrix = elementSource.matrix;
            PointF position = editorElement.getPosition();
            Intrinsics.checkNotNull(position);
            // Positions are stored as fractions of the canvas. An x of 0.25 on a 1080-pixel-wide
            // canvas translates to 270 px.
            float width = position.x * canvasSize.getWidth();
            PointF position2 = editorElement.getPosition();
            Intrinsics.checkNotNull(position2);
            matrix.postTranslate(width, position2.y * canvasSize.getHeight());
        }
        callback.invoke(asyncContext, elementSource);
    }

    /**
     * The resulting element is not added to any list. With cloneSettings, a text element gets its
     * own copy of TextSettings instead of the sticker's object, which updateEditorElement assigns
     * by reference.
     */
    public static EditorElement toEditorElement(ElementSource sticker, CanvasSize canvasSize, boolean cloneSettings) {
        Intrinsics.checkNotNullParameter(sticker, "sticker");
        Intrinsics.checkNotNullParameter(canvasSize, "target");
        EditorElement element = updateEditorElement(sticker, canvasSize, null);
        if (cloneSettings && element.getType() == ElementType.textSticker) {
            TextSettings textSettings = element.getTextSettings();
            element.setTextSettings(textSettings == null ? null : textSettings.clone());
        }
        return element;
    }

    /**
     * The list is searched by id. A matching text or drawable element is updated in place;
     * otherwise a new element is created and, when a list is given, inserted at index 0. Unknown
     * sticker classes always produce a new element.
     */
    public static EditorElement updateEditorElement(ElementSource source, CanvasSize canvasSize, ArrayList<EditorElement> list) {
        EditorElement existing = null;
        if (list != null) {
            for (EditorElement candidate : list) {
                if (Intrinsics.areEqual(candidate.getId(), source.getId())) {
                    existing = candidate;
                    break;
                }
            }
        }
        EditorElement element;
        if (source instanceof TextSticker) {
            element = existing != null ? existing : new EditorElement(source.getId(), ElementType.textSticker);
            TextSticker textSticker = (TextSticker) source;
            element.setText(textSticker.text);
            element.setFillColor(textSticker.textColor);
            element.setTextSettings(textSticker.textSettings);
            element.setSize(new Size(source.width, source.height));
        } else if (source instanceof DrawableSticker) {
            DrawableSticker sticker = (DrawableSticker) source;
            ElementType stickerType;
            switch (sticker.type) {
                case IMAGE:
                    stickerType = ElementType.imageSticker;
                    break;
                case ELEMENT:
                    stickerType = ElementType.elementSticker;
                    break;
                case SVG:
                    stickerType = ElementType.svgSticker;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            element = existing != null ? existing : new EditorElement(source.getId(), stickerType);
            // The type is reassigned even on an existing element, because the sticker kind may
            // differ from what the element last recorded.
            element.setType(stickerType);
            element.setMediaId("");
            element.setBackgroundRemoved(sticker.media.getBackgroundRemoved());
            element.copyLicenseDataFrom(sticker.media);
            String fileUrl = sticker.media.getFileUrl();
            // fileUrl is preferred over url, so a locally cached image or an SVG path is stored
            // instead of the remote address.
            element.setUrl(fileUrl == null ? sticker.media.getUrl() : fileUrl);
            element.setThumbUrl(sticker.media.getThumbUrl());
            Rect rect = sticker.cropRect;
            if (rect != null) {
                // An existing crop area is updated in place. When the sticker has no crop rect,
                // any previous crop area on the element is left unchanged.
                if (element.getCropArea() == null) {
                    element.setCropArea(new RectF());
                }
                RectF cropArea = element.getCropArea();
                Intrinsics.checkNotNull(cropArea);
                cropArea.set(rect);
            }
            element.setSize(new Size(sticker.media.getSize().getWidth(), sticker.media.getSize().getHeight()));
            element.setFillColor(sticker.svgCache);
            element.setStrokeColor(sticker.svgSource);
            element.setStrokeWidth(sticker.aspectRatio);
            Iterable iterable = sticker.vectorFills;
            if (iterable != null) {
                element.setVectorShapes(new ArrayList<>());
                Collection vectorShapes = element.getVectorShapes();
                Intrinsics.checkNotNull(vectorShapes);
                for (DrawableSticker.VectorFill fill : (Iterable<DrawableSticker.VectorFill>) iterable) {
                    // Shape ids come from the fill's index, which is the inverse of the parseInt
                    // in convertToSticker.
                    EditorElement shape = new EditorElement(String.valueOf(fill.getIndex()), ElementType.shape);
                    if (fill.getOriginalOpacity() != null) {
                        shape.setFillColor(fill.getColor());
                        shape.setOpacity(fill.getOriginalOpacity());
                    }
                    if (fill.getOriginalStrokeOpacity() != null) {
                        // The stroke colour comes from the sticker-level stroke value, not from
                        // the individual fill.
                        shape.setStrokeColor(sticker.svgSource);
                        shape.setStrokeOpacity(fill.getOriginalStrokeOpacity());
                    }
                    vectorShapes.add(shape);
                }
            } else {
                element.setVectorShapes(null);
            }
            element.setMediaId(sticker.media.getMediaId());
            element.setDescription(sticker.media.getDescription());
            element.setProvider(sticker.media.getProvider());
            element.setPurchaseJson(sticker.media.getPurchaseJson());
            element.setVersions(sticker.media.getVersions());
            element.setPriceCode(sticker.media.getPriceCode());
        } else {
            element = new EditorElement(source.getId(), "error");
        }
        element.setLocked(source.locked);
        element.setFlippedHorizontally(source.flippedHorizontally);
        element.setFlippedVertically(source.flippedVertically);
        // Undo flipping while reading the geometry, then flip back
        if (source.flippedHorizontally || source.flippedVertically) {
            // The mask matches the one applyElementToSticker builds from the same two flags.
            ElementSource.flip(source, (source.flippedHorizontally ? 1 : 0) | (source.flippedVertically ? 2 : 0));
        }
        element.setRotation(source.getRotationAngle());
        // This is the inverse of the scale product in applyElementToSticker. A current scale of
        // 1.0 on a canvas of scale 2 stores 0.5.
        element.setScale(source.getCurrentScale() / canvasSize.getScale());
        // The translation of the matrix is where the sticker's local origin lands on the canvas.
        element.setPosition(new PointF(source.getMatrixValue(Matrix.MTRANS_X), source.getMatrixValue(Matrix.MTRANS_Y)));
        if (source.flippedHorizontally || source.flippedVertically) {
            ElementSource.flip(source, (source.flippedHorizontally ? 1 : 0) | (source.flippedVertically ? 2 : 0));
        }
        PointF position = element.getPosition();
        Intrinsics.checkNotNull(position);
        // The pixel translation is divided back into a canvas fraction, so 270 on a
        // 1080-pixel-wide canvas becomes 0.25.
        position.x /= (float) canvasSize.getWidth();
        PointF position2 = element.getPosition();
        Intrinsics.checkNotNull(position2);
        position2.y /= (float) canvasSize.getHeight();
        element.setStartTime(source.startTime);
        element.setEndTime(source.endTime);
        element.setFadeTime(source.fadeTime);
        // Alpha 128 becomes about 0.502, so an opacity that goes through rounding does not come
        // back exactly.
        element.setOpacity(source.getAlpha() / 255.0F);
        if (list != null) {
            // canvasSize is passed on as a Context only when it is one; otherwise null is passed.
            element.updateApplicableActions(canvasSize instanceof Context ? (Context) canvasSize : null);
            if (existing == null) {
                // Elements that are already in the list keep their position; only new ones are
                // placed first.
                list.add(0, element);
            }
        }
        return element;
    }

    /** Size and scale of the canvas that stickers are placed on. */
    public interface CanvasSize {
        /**
         * The stored element scale is multiplied by this value to get the matrix scale. Width and
         * height convert stored fractions to pixels and back.
         */
        float getScale();

        int getHeight();

        int getWidth();
    }
}
