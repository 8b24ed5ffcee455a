/*
 * Holds one editor action entry for an element: its label, icon resource and tint, all worked out
 * once from the action type and the element's current state. The constructor stores the action,
 * element and index, then calls computeTitle, computeIcon and computeColor in that order. Each
 * compute method switches on the action; computeColor switches on the action's ordinal and reads
 * element properties, such as text settings, flags, times and colors, to choose a highlight, an
 * error tint, a parsed element color or 0. The stored values are a snapshot, so later changes to
 * the element or to the public fields are not reflected until the compute methods are called
 * again.
 */
package app.model;

import android.content.Context;

import com.dorderio.app.model.EditorElement;
import com.dorderio.app.model.ElementActionType;
import com.dorderio.app.model.ElementType;
import com.dorderio.app.model.TextSettings;
import app.util.ThemeUtils;
import com.dorderio.certificates.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class ElementActionItem {
    /**
     * The element whose state drives the Mute title, the Autoplay and Mute icons and nearly every
     * branch of computeColor. It is final, so an item stays bound to one element for its whole
     * life.
     */
    public final EditorElement element;
    /**
     * Position used only by the VectorFillColor action. It becomes the one-based number in the
     * title and selects a vector shape in computeColor. The shorter constructor sets it to 0.
     */
    public final int index;

    /**
     * Child entries for this item. The constructor creates the list empty, and nothing in this
     * class adds to it. The field is public and not final, so callers may fill it or replace it
     * outright.
     */
    public ArrayList<ElementActionItem> parts;
    /**
     * Public and not final. Assigning a new action after construction leaves title, icon and color
     * describing the old action until they are recomputed.
     */
    public ElementActionType action;

    /**
     * Label resolved through ThemeUtils when the item is built. It is not refreshed when the
     * element's mute flag changes.
     */
    public String title;
    /**
     * Drawable resource id chosen by computeIcon; it falls back to the copy icon when no branch
     * overrides it.
     */
    public int icon;

    /**
     * Either a resolved theme color, a color parsed from the element, or 0 when computeColor found
     * nothing to highlight.
     */
    public int color;

    /**
     * Convenience constructor for actions that do not need an index. It delegates with index 0,
     * which is also what VectorFillColor would then use.
     */
    public ElementActionItem(Context context, ElementActionType action, EditorElement element) {
        this(context, action, element, 0);
    }

    /**
     * All three compute methods read action, element and index, so those fields must be assigned
     * before the compute calls below. Calling them earlier would read a null action, and the
     * switch statements would throw a NullPointerException.
     */
    public ElementActionItem(Context context, ElementActionType action, EditorElement element, int index) {
        parts = new ArrayList<>();

        this.action = action;
        this.element = element;
        this.index = index;

        // The title and icon come from ThemeUtils without the context. Only the color lookup needs
        // the context passed in here.
        this.title = computeTitle();
        this.icon = computeIcon();
        this.color = computeColor(context);
    }

    /**
     * Maps the action to a localized label with one switch case per action. Most cases are fixed
     * strings; Crop depends on the element type, VectorFillColor on index, and Mute on the
     * element's mute flag. Any action without a case falls out of the switch to the throw at the
     * end.
     */
    public final String computeTitle() {
        switch (action) {
            case Crop: {
                // Video parts and image types both get the crop label. Any other element type
                // reaches the reposition label below. For example, a text element asking for Crop
                // is labelled as reposition.
                if (element.getType() == ElementType.videoPart)
                    return ThemeUtils.getString(R.string.action_crop);

                if (element.getType().isImage())
                    return ThemeUtils.getString(R.string.action_crop);

                return ThemeUtils.getString(R.string.action_reposition);
            }
            case Delete: {
                return ThemeUtils.getString(R.string.action_delete);
            }
            case Duplicate: {
                return ThemeUtils.getString(R.string.action_duplicate);
            }
            case Layers: {
                return ThemeUtils.getString(R.string.layers);
            }
            case LayerOrderAll: {
                return ThemeUtils.getString(R.string.action_layer_order);
            }
            case Fade: {
                return ThemeUtils.getString(R.string.fade);
            }
            case BringToFront: {
                return ThemeUtils.getString(R.string.action_bring_to_front);
            }
            case SendToBack: {
                return ThemeUtils.getString(R.string.action_send_to_back);
            }
            case ManageLayers: {
                return ThemeUtils.getString(R.string.manage);
            }
            case SwapImage: {
                return ThemeUtils.getString(R.string.action_swap_places);
            }
            case ReplaceImage: {
                return ThemeUtils.getString(R.string.replace_image);
            }
            case AddLink: {
                return ThemeUtils.getString(R.string.action_add_link);
            }
            case RemoveLink: {
                return ThemeUtils.getString(R.string.action_remove_link);
            }
            case Filters: {
                return ThemeUtils.getString(R.string.action_filters);
            }
            case Lock: {
                return ThemeUtils.getString(R.string.action_lock);
            }
            case Unlock: {
                return ThemeUtils.getString(R.string.action_unlock);
            }
            case LockImage: {
                element.getImageLocked();
                return ThemeUtils.getString(R.string.action_lock_image);
            }
            case RotateAll: {
                return ThemeUtils.getString(R.string.action_rotate);
            }
            case RotateLeft: {
                return ThemeUtils.getString(R.string.action_rotate_left);
            }
            case RotateRight: {
                return ThemeUtils.getString(R.string.action_rotate_right);
            }
            case RotateClear: {
                return ThemeUtils.getString(R.string.action_rotate_clear);
            }
            case FillColor: {
                return ThemeUtils.getString(R.string.action_fill_color);
            }
            case StrokeColor: {
                return ThemeUtils.getString(R.string.action_stroke_color);
            }
            case Stroke: {
                return ThemeUtils.getString(R.string.action_stroke);
            }
            case TextColor: {
                return ThemeUtils.getString(R.string.action_text_color);
            }
            case HighlightColor: {
                return ThemeUtils.getString(R.string.action_highlight_color);
            }
            case VectorFillColor: {
                // Formats a one-based number into the label, so index 0 passes 1 and index 2
                // passes 3 to the format string.
                return ThemeUtils.formatString(R.string.action_color_d, index + 1);
            }
            case Opacity: {
                return ThemeUtils.getString(R.string.action_opacity);
            }
            case ConvertToImageBox: {
                return ThemeUtils.getString(R.string.action_convert_to_image_box);
            }
            case Group: {
                return ThemeUtils.getString(R.string.action_group);
            }
            case Ungroup: {
                return ThemeUtils.getString(R.string.action_ungroup);
            }
            // Animate and PageAnimation share the same label; computeIcon gives them the same icon
            // as well.
            case Animate: {
                return ThemeUtils.getString(R.string.animations);
            }
            case PageAnimation: {
                return ThemeUtils.getString(R.string.animations);
            }
            case TextFont: {
                return ThemeUtils.getString(R.string.action_font);
            }
            case TextAlignmentAll: {
                return ThemeUtils.getString(R.string.action_text_alignment);
            }
            case TextAlignmentLeft: {
                return ThemeUtils.getString(R.string.action_justify_left);
            }
            case TextAlignmentCenter: {
                return ThemeUtils.getString(R.string.action_justify_center);
            }
            case TextAlignmentRight: {
                return ThemeUtils.getString(R.string.action_justify_right);
            }
            case JustifyLeft: {
                return ThemeUtils.getString(R.string.action_text_justified_left);
            }
            case JustifyCenter: {
                return ThemeUtils.getString(R.string.action_text_justified_center);
            }
            case JustifyRight: {
                return ThemeUtils.getString(R.string.action_text_justified_right);
            }
            case JustifyFull: {
                return ThemeUtils.getString(R.string.action_justify_flush);
            }
            case TextStyleAll: {
                return ThemeUtils.getString(R.string.action_text_style);
            }
            case LetterCaseAll: {
                return ThemeUtils.getString(R.string.action_letter_case);
            }
            case Alignment: {
                return ThemeUtils.getString(R.string.action_align);
            }
            case SendToTop: {
                return ThemeUtils.getString(R.string.action_send_to_top);
            }
            case SendToBottom: {
                return ThemeUtils.getString(R.string.action_send_to_bottom);
            }
            case SpacingAll: {
                return ThemeUtils.getString(R.string.action_spacing);
            }
            case FontSize: {
                return ThemeUtils.getString(R.string.action_font_size);
            }
            case Indent: {
                return ThemeUtils.getString(R.string.action_indent);
            }
            case BulletPoints: {
                return ThemeUtils.getString(R.string.action_bullet_point);
            }
            case ParagraphSpacing: {
                return ThemeUtils.getString(R.string.action_paragraph_spacing);
            }
            case LineSpacing: {
                return ThemeUtils.getString(R.string.action_line_spacing);
            }
            case LetterSpacing: {
                return ThemeUtils.getString(R.string.action_letter_spacing);
            }
            case WordSpacing: {
                return ThemeUtils.getString(R.string.action_word_spacing);
            }
            case CharacterSpacing: {
                return ThemeUtils.getString(R.string.action_character_spacing);
            }
            case Italic: {
                return ThemeUtils.getString(R.string.action_italic);
            }
            case Bold: {
                return ThemeUtils.getString(R.string.action_bold);
            }
            case Underline: {
                return ThemeUtils.getString(R.string.action_underline);
            }
            case LowerCase: {
                return ThemeUtils.getString(R.string.action_lower_case);
            }
            case UpperCase: {
                return ThemeUtils.getString(R.string.action_upper_case);
            }
            // EditText has its own label, while ReplaceText and ReplaceElement below share one
            // label and one icon.
            case EditText: {
                return ThemeUtils.getString(R.string.action_edit_text);
            }
            case ReplaceText: {
                return ThemeUtils.getString(R.string.action_replace);
            }
            case ReplaceElement: {
                return ThemeUtils.getString(R.string.action_replace);
            }
            case DisplayTime: {
                return ThemeUtils.getString(R.string.action_display_time);
            }
            case StartTime: {
                return ThemeUtils.getString(R.string.action_start_time);
            }
            case FlipAll: {
                return ThemeUtils.getString(R.string.action_flip);
            }
            case FlipHorizontal: {
                return ThemeUtils.getString(R.string.action_flip_horizontal);
            }
            case FlipVertical: {
                return ThemeUtils.getString(R.string.action_flip_vertical);
            }
            case UseAsBackground: {
                return ThemeUtils.getString(R.string.action_use_as_background);
            }
            case RemoveBackground: {
                return ThemeUtils.getString(R.string.remove_image_background);
            }
            case ReplaceAudio: {
                return ThemeUtils.getString(R.string.action_replace_audio);
            }
            case ReplaceVideo: {
                return ThemeUtils.getString(R.string.action_replace_video);
            }
            case ViewVideo: {
                return ThemeUtils.getString(R.string.view_video);
            }
            case Autoplay: {
                return ThemeUtils.getString(R.string.action_autoplay);
            }
            case Mute: {
                // Reads the element's mute flag once at construction. A muted element gets the
                // mute label and an unmuted one the volume-on label.
                return ThemeUtils.getString(element.getMute()
                        ? R.string.action_mute
                        : R.string.action_volume_on);
            }
            case MoveToNext: {
                return ThemeUtils.getString(R.string.action_move_to_next);
            }
            case Fullscreen: {
                return ThemeUtils.getString(R.string.action_fullscreen);
            }
            case VideoControls: {
                return ThemeUtils.getString(R.string.action_video_controls);
            }
            case Loop: {
                return ThemeUtils.getString(R.string.action_loop);
            }
            case PageAdd: {
                return ThemeUtils.getString(R.string.add_page);
            }
            // The page and part delete and duplicate actions reuse the element-level labels, so
            // only the action value tells them apart.
            case PageDelete: {
                return ThemeUtils.getString(R.string.action_delete);
            }
            case PageDuplicate: {
                return ThemeUtils.getString(R.string.action_duplicate);
            }
            case PageResize: {
                return ThemeUtils.getString(R.string.resize);
            }
            case PageChangeTemplate: {
                return ThemeUtils.getString(R.string.change_template);
            }
            // PartAdd uses an insert label, while PageAdd above has its own add-page label, even
            // though computeIcon gives both the same icon.
            case PartAdd: {
                return ThemeUtils.getString(R.string.insert_new);
            }
            case PartDelete: {
                return ThemeUtils.getString(R.string.action_delete);
            }
            case PartDuplicate: {
                return ThemeUtils.getString(R.string.action_duplicate);
            }
            case Speed: {
                return ThemeUtils.getString(R.string.action_speed);
            }
            case Cut: {
                return ThemeUtils.getString(R.string.action_cut);
            }
            case Trim: {
                return ThemeUtils.getString(R.string.action_trim);
            }
            case Reverse: {
                return ThemeUtils.getString(R.string.action_reverse);
            }
            case FitStretch: {
                return ThemeUtils.getString(R.string.action_fit_stretch);
            }
            case Duration: {
                return ThemeUtils.getString(R.string.duration);
            }
        }
        // Reached only when the action matched none of the cases, because every case returns. An
        // action added to the enum without a matching case throws here at construction time.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Starts from the copy icon and overrides it per action. A default branch throws for actions
     * that have no case, so an unmapped action fails during construction rather than showing the
     * copy icon.
     */
    public final int computeIcon() {
        // This default survives only for PageDuplicate and PartDuplicate, which break without
        // assigning. Every other matched case replaces it.
        int iconRes = R.drawable.ic_content_copy_24dp;

        switch (action) {
            case Crop: {
                iconRes = R.drawable.editor_crop;
                break;
            }
            case RotateLeft: {
                iconRes = R.drawable.editor_rotate_left;
                break;
            }
            // RotateAll, the group entry, reuses the rotate-right icon instead of having one of
            // its own.
            case RotateAll: case RotateRight: {
                iconRes = R.drawable.editor_rotate_right;
                break;
            }
            case RotateClear: {
                iconRes = R.drawable.ic_close_24dp;
                break;
            }
            case Delete: {
                iconRes = R.drawable.editor_delete;
                break;
            }
            case Duplicate: {
                iconRes = R.drawable.editor_duplicate;
                break;
            }
            // Layers and LayerOrderAll share the order icon, although their titles differ.
            case Layers: case LayerOrderAll: {
                iconRes = R.drawable.editor_order_all;
                break;
            }
            case Fade: {
                iconRes = R.drawable.ic_fade_24dp;
                break;
            }
            // Duration, StartTime and DisplayTime all use the clock icon.
            case Duration: case StartTime: case DisplayTime: {
                iconRes = R.drawable.ic_access_time_24dp;
                break;
            }
            case BringToFront: {
                iconRes = R.drawable.editor_bring_to_front;
                break;
            }
            case SendToBack: {
                iconRes = R.drawable.editor_send_to_back;
                break;
            }
            case ManageLayers: {
                iconRes = R.drawable.ic_edit_24dp;
                break;
            }
            case SwapImage: {
                iconRes = R.drawable.editor_swap_image;
                break;
            }
            case ReplaceImage: {
                iconRes = R.drawable.editor_replace_image;
                break;
            }
            // Adding and removing a link share one icon; only the title distinguishes the two
            // entries.
            case AddLink: case RemoveLink: {
                iconRes = R.drawable.editor_add_link;
                break;
            }
            case Filters: {
                iconRes = R.drawable.editor_filters;
                break;
            }
            case LockImage: {
                iconRes = R.drawable.editor_lock_image;
                break;
            }
            case Group: {
                iconRes = R.drawable.editor_group;
                break;
            }
            case Ungroup: {
                iconRes = R.drawable.editor_ungroup;
                break;
            }
            // The element and page animation actions share one icon, matching their shared title.
            case Animate: case PageAnimation: {
                iconRes = R.drawable.editor_animation;
                break;
            }
            case TextFont: {
                iconRes = R.drawable.editor_text_font;
                break;
            }
            case ConvertToImageBox: {
                iconRes = R.drawable.editor_convert_to_image_box;
                break;
            }
            case Opacity: {
                iconRes = R.drawable.editor_opacity;
                break;
            }
            case Trim: {
                iconRes = R.drawable.ic_space_bar_24dp;
                break;
            }
            case Unlock: {
                iconRes = R.drawable.editor_unlock;
                break;
            }
            case Lock: {
                iconRes = R.drawable.editor_lock;
                break;
            }
            // TextAlignmentAll shows the left-align icon whatever the element's current alignment
            // is. computeColor is what signals a non-default alignment.
            case TextAlignmentAll: case TextAlignmentLeft: {
                iconRes = R.drawable.editor_text_align_left;
                break;
            }
            case TextAlignmentCenter: {
                iconRes = R.drawable.editor_text_align_center;
                break;
            }
            case TextAlignmentRight: {
                iconRes = R.drawable.editor_text_align_right;
                break;
            }
            case JustifyFull: {
                iconRes = R.drawable.editor_text_justify_full;
                break;
            }
            case JustifyLeft: {
                iconRes = R.drawable.editor_text_justify_left;
                break;
            }
            case JustifyRight: {
                iconRes = R.drawable.editor_text_justify_right;
                break;
            }
            case JustifyCenter: {
                iconRes = R.drawable.editor_text_justify_center;
                break;
            }
            case LetterCaseAll: {
                iconRes = R.drawable.editor_letter_case_all;
                break;
            }
            case UpperCase: {
                iconRes = R.drawable.editor_upper_case;
                break;
            }
            case LowerCase: {
                iconRes = R.drawable.editor_lower_case;
                break;
            }
            case Alignment: {
                iconRes = R.drawable.editor_alignment;
                break;
            }
            case SendToTop: {
                iconRes = R.drawable.editor_send_to_top;
                break;
            }
            case SendToBottom: {
                iconRes = R.drawable.editor_send_to_bottom;
                break;
            }
            case SpacingAll: {
                iconRes = R.drawable.editor_spacing_all;
                break;
            }
            // TextStyleAll, the group entry, borrows the italic icon.
            case Italic: case TextStyleAll: {
                iconRes = R.drawable.editor_italic;
                break;
            }
            case Bold: {
                iconRes = R.drawable.editor_bold;
                break;
            }
            case Underline: {
                iconRes = R.drawable.editor_underline;
                break;
            }
            case FontSize: {
                iconRes = R.drawable.editor_font_size;
                break;
            }
            case Speed: {
                iconRes = R.drawable.ic_fast_forward_24dp;
                break;
            }
            case ParagraphSpacing: {
                iconRes = R.drawable.editor_paragrph_spacing;
                break;
            }
            case LineSpacing: {
                iconRes = R.drawable.editor_line_spacing;
                break;
            }
            case CharacterSpacing: {
                iconRes = R.drawable.editor_character_spacing;
                break;
            }
            case LetterSpacing: {
                iconRes = R.drawable.editor_letter_spacing;
                break;
            }
            case WordSpacing: {
                iconRes = R.drawable.editor_word_spacing;
                break;
            }
            case BulletPoints: {
                iconRes = R.drawable.editor_bullet_points;
                break;
            }
            case Indent: {
                iconRes = R.drawable.editor_indent;
                break;
            }
            case StrokeColor: {
                iconRes = R.drawable.editor_stroke_color;
                break;
            }
            // FillColor, VectorFillColor and TextColor share the fill icon. computeColor may then
            // tint it with the actual element color.
            case FillColor: case VectorFillColor: case TextColor: {
                iconRes = R.drawable.editor_fill_color;
                break;
            }
            case HighlightColor: {
                iconRes = R.drawable.editor_highlighter;
                break;
            }
            case Stroke: {
                iconRes = R.drawable.editor_stroke;
                break;
            }
            // FlipAll shows the horizontal flip icon, like FlipHorizontal.
            case FlipAll: case FlipHorizontal: {
                iconRes = R.drawable.editor_flip_horizontal;
                break;
            }
            case FlipVertical: {
                iconRes = R.drawable.editor_flip_vertical;
                break;
            }
            case UseAsBackground: {
                iconRes = R.drawable.editor_use_as_background;
                break;
            }
            case RemoveBackground: {
                iconRes = R.drawable.editor_remove_background;
                break;
            }
            // ReplaceElement and ReplaceText share one icon, matching their shared title.
            case ReplaceElement: case ReplaceText: {
                iconRes = R.drawable.editor_replace_element;
                break;
            }
            case ReplaceAudio: {
                iconRes = R.drawable.editor_replace_audio;
                break;
            }
            case ReplaceVideo: {
                iconRes = R.drawable.editor_replace_video;
                break;
            }
            case EditText: {
                iconRes = R.drawable.editor_edit_text;
                break;
            }
            case ViewVideo: {
                iconRes = R.drawable.editor_view_video;
                break;
            }
            case Autoplay: {
                // Chosen from the element's autoplay flag at construction: the on icon when
                // autoplay is set, the off icon otherwise.
                iconRes = element.getAutoPlay()
                        ? R.drawable.editor_autoplay_on
                        : R.drawable.editor_autoplay_off;
                break;
            }
            case Mute: {
                // A muted element shows the volume-off icon, and an unmuted one shows volume-on.
                iconRes = element.getMute()
                        ? R.drawable.editor_volume_off
                        : R.drawable.editor_volume_on;
                break;
            }
            case MoveToNext: {
                iconRes = R.drawable.editor_move_to_next;
                break;
            }
            case Fullscreen: {
                iconRes = R.drawable.editor_fullscreen;
                break;
            }
            case VideoControls: {
                iconRes = R.drawable.editor_video_controls;
                break;
            }
            case Loop: {
                iconRes = R.drawable.editor_loop;
                break;
            }
            case Cut: {
                iconRes = R.drawable.ic_content_cut_24dp;
                break;
            }
            case Reverse: {
                iconRes = R.drawable.ic_fast_rewind_24dp;
                break;
            }
            case FitStretch: {
                iconRes = R.drawable.ic_zoom_out_map_24dp;
                break;
            }
            // Adding a page and adding a part share the queue icon.
            case PageAdd: case PartAdd: {
                iconRes = R.drawable.ic_queue_24dp;
                break;
            }
            // Page and part deletion share a delete icon that differs from the element-level
            // Delete icon above.
            case PageDelete: case PartDelete: {
                iconRes = R.drawable.ic_delete_24dp;
                break;
            }
            case PageDuplicate: case PartDuplicate: {
                // keeps the default copy icon
                break;
            }
            case PageResize: {
                iconRes = R.drawable.ic_photo_size_select_large_24dp;
                break;
            }
            case PageChangeTemplate: {
                iconRes = R.drawable.ic_format_paint_24dp;
                break;
            }
            // Any action not listed above throws here. A new enum value therefore needs a case,
            // even if only to keep the default icon.
            default:
                throw new NoWhenBranchMatchedException();
        }

        return iconRes;
    }

    /**
     * Returns a tint for the entry, or 0 when no branch applies. The iconActive color marks a
     * setting that differs from its neutral state, and the error color marks a synthetic font
     * variant. For color actions the element's own parsed color is returned. The context is used
     * only for ThemeUtils.getColor.
     */
    public final int computeColor(Context context) {
        // the cases are ElementActionType ordinals
        switch (action.ordinal()) {
            // Highlights only when fade time is strictly positive; zero or a negative value falls
            // through to 0.
            case 5: {
                if (element.getFadeTime() > 0)
                    return ThemeUtils.getColor(R.color.iconActive, context);

                break;
            }
            case 6: {
                // Any non-null animation object counts as active, whatever its contents.
                if (element.getAnimation() != null)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 10: {
                // A null text settings or null font skips the check and leaves the color at 0.
                // Only a font variant flagged synthetic produces the error color.
                TextSettings textSettings = element.getTextSettings();
                FontVariant fontVariant;

                if (textSettings != null && (fontVariant = textSettings.getFont()) != null && fontVariant.synthetic)
                    return ThemeUtils.getColor(R.color.error, context);
                break;
            }
            case 13: {
                // Any one of bullet points, underline, bold or italic marks the entry active. This
                // check runs before the synthetic font check, so a styled element with a synthetic
                // font shows the active color, not the error color.
                TextSettings textSettings = element.getTextSettings();
                boolean isStyled = textSettings != null && (textSettings.getBulletPoints() || textSettings.getUnderlined() || textSettings.getBold() || textSettings.getItalic());

                if (isStyled)
                    return ThemeUtils.getColor(R.color.iconActive, context);

                // Reached only when no style flag is set. It then repeats the synthetic font
                // check, so an unstyled element with a synthetic font shows the error color.
                TextSettings fontSettings = element.getTextSettings();
                FontVariant fontVariant;

                if (fontSettings != null && (fontVariant = fontSettings.getFont()) != null && fontVariant.synthetic)
                    return ThemeUtils.getColor(R.color.error, context);

                break;
            }
            case 18: {
                // Compares the alignment against the default for the layout direction: right when
                // ThemeUtils reports RTL, left otherwise. When text settings are null, the
                // alignment is null and so not equal to either value, and the entry is
                // highlighted.
                TextSettings textSettings = element.getTextSettings();
                TextSettings.Alignment alignment = textSettings != null ? textSettings.getAlignment() : null;

                // For example, a centered element in an LTR layout gives center, which is not
                // left, so the entry is highlighted. A left-aligned one falls through to 0.
                if (alignment != (ThemeUtils.isRtl() ? TextSettings.Alignment.right : TextSettings.Alignment.left))
                    return ThemeUtils.getColor(R.color.iconActive, context);

                break;
            }
            case 19: {
                // This branch and the ones that follow through the justified cases each highlight
                // only when the alignment equals one fixed value. A null text settings always
                // falls through to 0.
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getAlignment() == TextSettings.Alignment.left)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 20: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getAlignment() == TextSettings.Alignment.center)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 21: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getAlignment() == TextSettings.Alignment.right)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }

            case 22: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getAlignment() == TextSettings.Alignment.justifiedLeft)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 24: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getAlignment() == TextSettings.Alignment.justifiedCenter)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 23: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getAlignment() == TextSettings.Alignment.justifiedRight)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 25: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getAlignment() == TextSettings.Alignment.justifiedFull)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }

            case 26: {
                TextSettings textSettings = element.getTextSettings();
                // Highlights when any of line height, paragraph spacing, letter spacing or word
                // spacing is strictly positive. Zero or negative values count as unset.
                boolean isSpaced = textSettings != null && (textSettings.getLineHeight() > 0 || textSettings.getParagraphSpacing() > 0 || textSettings.getLetterSpacing() > 0 || textSettings.getLetterSpacing() > 0 || textSettings.getWordSpacing() > 0);

                if (isSpaced)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 27: {
                TextSettings textSettings = element.getTextSettings();

                // Only a strictly positive line height highlights; a zero line height leaves the
                // color at 0.
                if (textSettings != null && textSettings.getLineHeight() > 0)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 30: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getParagraphSpacing() > 0)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 28: {
                // This branch and the one with the same check further down both highlight on a
                // strictly positive letter spacing.
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getLetterSpacing() > 0)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 32: {
                // Only a strictly positive word spacing highlights.
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getWordSpacing() > 0)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 29: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getLetterSpacing() > 0)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 14: {
                // Bold set gives the active color; otherwise a synthetic font gives the error
                // color. The style check wins when both apply.
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getBold())
                    return ThemeUtils.getColor(R.color.iconActive, context);

                TextSettings fontSettings = element.getTextSettings();
                FontVariant fontVariant;

                if (fontSettings != null && (fontVariant = fontSettings.getFont()) != null && fontVariant.synthetic)
                    return ThemeUtils.getColor(R.color.error, context);
                break;
            }
            case 15: {
                // Same precedence as the bold branch: italic set returns active before the
                // synthetic font check is reached.
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getItalic())
                    return ThemeUtils.getColor(R.color.iconActive, context);

                TextSettings fontSettings = element.getTextSettings();
                FontVariant fontVariant;

                if (fontSettings != null && (fontVariant = fontSettings.getFont()) != null && fontVariant.synthetic)
                    return ThemeUtils.getColor(R.color.error, context);
                break;
            }
            case 16: {
                // Underline and bullet points, in the next branch, have no font check and only
                // ever return active or 0.
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getUnderlined())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }

            case 17: {
                TextSettings textSettings = element.getTextSettings();

                if (textSettings != null && textSettings.getBulletPoints())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }

            case 93: {
                // A null position time is treated as 0, so only a strictly positive time
                // highlights. For example, null falls through, and 500 gives active.
                Long positionTime = element.getPositionTime();

                if ((positionTime != null ? positionTime : 0) > 0)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 38: {
                // Uses the same type test as the Crop title: only video parts and image types can
                // be highlighted for a crop area. Other types fall through even when a crop area
                // is set.
                if (element.getType() == ElementType.videoPart || element.getType().isImage()) {
                    if (element.getCropArea() != null)
                        return ThemeUtils.getColor(R.color.iconActive, context);
                }
                break;
            }
            // Returns the active color for this action unconditionally, whatever the element's
            // state.
            case 42: {
                return ThemeUtils.getColor(R.color.iconActive, context);
            }
            case 65: {
                // Any nonzero rotation highlights, negative angles included. It is an exact float
                // comparison, so a tiny leftover angle such as 0.0001 also counts.
                if (element.getRotation() != 0.0f)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 56: {
                // Highlights for any opacity strictly below 1.0; exactly 1.0 falls through.
                if (element.getOpacity() < 1.0f)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 52: {
                // Returns the element's own fill color, parsed by ThemeUtils, instead of a theme
                // highlight, so the entry can show the current color. When parsing yields null the
                // method falls through to 0.
                Integer parsedColor = ThemeUtils.parseColor(6, element.getFillColor());

                if (parsedColor != null)
                    return parsedColor;
                break;
            }
            case 53: {
                // Finds the fill color of one vector shape selected by index. Image types search
                // the shapes by id, and other types index into the list by position.
                String fillColor = null;
                if (element.getType().isImage()) {
                    List<EditorElement> vectorShapes = element.getVectorShapes();
                    if (vectorShapes != null) {
                        for (EditorElement shape : vectorShapes) {
                            // Matches the shape whose id equals the index written as a decimal
                            // string and whose fill color is non-null. For example, index 2 picks
                            // the first such shape with id "2"; shapes with a null fill color are
                            // skipped even if their id matches.
                            if (shape.getFillColor() != null && String.valueOf(index).equals(shape.getId())) {
                                fillColor = shape.getFillColor();
                                break;
                            }
                        }
                    }
                } else {
                    // This uses this.element explicitly because the local variable named element
                    // below shadows the field inside this block.
                    List<EditorElement> vectorShapes = this.element.getVectorShapes();
                    if (vectorShapes != null) {
                        // Positional lookup: an index outside the list throws
                        // IndexOutOfBoundsException from List.get. A null entry at that position
                        // leaves fillColor null.
                        EditorElement element = vectorShapes.get(index);
                        if (element != null) {
                            fillColor = element.getFillColor();
                        }
                    }
                }

                // A missing shape or color leaves fillColor null. If parseColor then gives null,
                // the method returns 0.
                Integer parsedColor = ThemeUtils.parseColor(6, fillColor);

                if (parsedColor != null)
                    return parsedColor;
                break;
            }
            case 54: {
                // Same pattern as fill: the element's stroke color is parsed and returned
                // directly, or 0 when parsing yields null.
                Integer parsedColor = ThemeUtils.parseColor(6, element.getStrokeColor());

                if (parsedColor != null)
                    return parsedColor;
                break;
            }
            case 9: {
                // This branch also parses the fill color, so two different ordinals show the
                // element's fill color as their tint.
                Integer parsedColor = ThemeUtils.parseColor(6, element.getFillColor());

                if (parsedColor != null)
                    return parsedColor;
                break;
            }
            case 55: {
                // A null stroke width is treated as 0; only a strictly positive width highlights.
                Float strokeWidth = element.getStrokeWidth();

                if ((strokeWidth != null ? strokeWidth : 0) > 0)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 58: {
                // Each flip branch highlights on its own axis flag. The branch after these
                // highlights if either axis is flipped.
                if (element.getFlippedHorizontally())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 59: {
                if (element.getFlippedVertically())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 57: {
                if (element.getFlippedHorizontally() || element.getFlippedVertically())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
            case 62: {
                // Highlights when the element's image lock flag is set.
                if (element.getImageLocked())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }


            case 46: {
                // This branch and the ones that follow through Loop each highlight when the
                // element's boolean flag is true.
                if (element.getAutoPlay()) {
                    return ThemeUtils.getColor(R.color.iconActive, context);
                }
                break;
            }
            case 48: {
                if (element.getMoveToNext()) {
                    return ThemeUtils.getColor(R.color.iconActive, context);
                }
                break;
            }
            case 49: {
                if (element.getVideoControls()) {
                    return ThemeUtils.getColor(R.color.iconActive, context);
                }
                break;
            }
            case 50: {
                if (element.getFullscreen()) {
                    return ThemeUtils.getColor(R.color.iconActive, context);
                }
                break;
            }
            case 51: {
                if (element.getLoop()) {
                    return ThemeUtils.getColor(R.color.iconActive, context);
                }
                break;
            }
            case 47: {
                // Inverted compared with the other flags: the entry is active when the element is
                // not muted, so it matches the volume-on icon that computeIcon picks for that
                // state.
                if (!element.getMute()) {
                    return ThemeUtils.getColor(R.color.iconActive, context);
                }
                break;
            }
            case 88:
                if (element.getCut())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            case 89:
                // Both start and end time must be non-null; a one-sided range stays unhighlighted.
                if (element.getStartTime() != null && element.getEndTime() != null)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            case 90:
                if (element.getReverse())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            case 91:
                if (element.getFitStretch())
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            case 87: {
                // Any speed other than exactly 1.0 highlights, slower or faster. For example, 0.5
                // and 2.0 both give active.
                if (element.getSpeed() != 1.0f)
                    return ThemeUtils.getColor(R.color.iconActive, context);
                break;
            }
        }
        // Reached when the ordinal has no case or its condition failed. As an ARGB int, 0 is fully
        // transparent, so a caller cannot tell it apart from a parsed color that happens to be 0.
        return 0;
    }

    public final EditorElement getElement() {
        return element;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * Returns the same list object held by this item, so changes made through it affect the item
     * directly.
     */
    public final ArrayList<ElementActionItem> getParts() {
        return parts;
    }

    public final ElementActionType getAction() {
        return action;
    }

}
