/*
 * Names the actions that can apply to editor elements, pages and parts, grouped as text, media,
 * video, color, flip, rotation, layer order, page, part and timing controls.
 */
package com.dorderio.app.model

/**
 * Ordinals follow declaration order, so inserting or moving an entry changes ordinal() values and
 * sort order wherever they are used; name() and valueOf() depend on the exact spelling.
 */
enum class ElementActionType {
    Layers,

    Ungroup,
    Unlock,
    Delete,

    DisplayTime,
    Fade,
    Animate,
    Animation,

    EditText,
    ReplaceText,
    TextColor,
    TextFont,
    FontSize,
    HighlightColor,

    TextStyleAll,
    TextStyleRegular,
    TextStyleLight,
    TextStyleBold,
    TextStyleBlack,
    Bold,
    Italic,
    Underline,
    BulletPoints,

    /**
     * Several groups open with an All entry followed by the specific choices, as here.
     */
    TextAlignmentAll,
    TextAlignmentLeft,
    TextAlignmentCenter,
    TextAlignmentRight,

    JustifyLeft,
    JustifyRight,
    JustifyCenter,
    JustifyFull,

    SpacingAll,
    ParagraphSpacing,
    LineSpacing,
    WordSpacing,
    LetterSpacing,
    CharacterSpacing,
    Indent,

    LetterCaseAll,
    UpperCase,
    LowerCase,

    ReplaceElement,
    ReplaceImage,
    Crop,
    SwapImage,
    Filters,
    AddLink,
    RemoveLink,
    ReplaceAudio,
    ReplaceVideo,

    ViewVideo,
    Autoplay,
    Mute,
    MoveToNext,
    VideoControls,
    Fullscreen,
    Loop,

    FillColor,
    VectorFillColor,
    StrokeColor,
    Stroke,
    Opacity,

    FlipAll,
    FlipHorizontal,
    FlipVertical,

    UseAsBackground,
    ConvertToImageBox,
    LockImage,
    RemoveBackground,

    Lock,

    RotateAll,
    RotateLeft,
    RotateRight,
    RotateClear,

    Alignment,
    Duplicate,

    LayerOrderAll,
    Arrange,
    BringToFront,
    SendToBack,
    SendToTop,
    SendToBottom,
    ManageLayers,

    Group,
    Layer,

    PageAdd,
    PageDelete,
    PageDuplicate,
    PageResize,
    PageChangeTemplate,
    PageAnimation,

    PartAdd,
    PartDelete,
    PartDuplicate,

    Speed,
    Cut,
    Trim,
    Reverse,
    FitStretch,
    Duration,
    StartTime
}
