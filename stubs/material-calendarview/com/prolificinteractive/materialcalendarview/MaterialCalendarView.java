// Stands in for material-calendarview 2.x's MaterialCalendarView (com.prolificinteractive:material-calendarview 2.x, not served): a month or week page of days with decorators and single selection.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAdjusters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A fixed grid of a header, a weekday row and six week rows is rebound by render after each
 * change. Unlike the library, the shown page moves only through the header arrows or
 * setCurrentDate, never by swiping. Only single selection exists, with no selection modes.
 */
public class MaterialCalendarView extends LinearLayout {
    private final LinearLayout header;
    private final TextView title;
    private final LinearLayout weekDayRow;
    private final List<LinearLayout> weekRows = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<CalendarDay> selectedDates = new ArrayList<>();
    private State state = new State(new StateBuilder());
    private LocalDate currentDate = LocalDate.now();
    private OnDateSelectedListener onDateSelectedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        header = new LinearLayout(context);
        header.setId(resourceId("header"));
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow("\u2039", -1);
        title = new TextView(context);
        title.setId(resourceId("month_name"));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView next = arrow("\u203A", 1);
        header.addView(previous, new LayoutParams(dp(48), dp(48)));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekDayRow = new LinearLayout(context);
        addView(weekDayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 7; i++) {
            weekDayRow.addView(cell(), new LayoutParams(0, dp(32), 1f));
        }
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                week.addView(cell(), new LayoutParams(0, dp(44), 1f));
            }
            weekRows.add(week);
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        render();
    }

    /** The id the app's resources give that name (the library's ids are merged into them), or NO_ID. */
    private int resourceId(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private TextView cell() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private TextView arrow(String text, int direction) {
        TextView view = cell();
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        view.setOnClickListener(v -> {
            // The page jumps here at once, while the library scrolls its pager to the neighbouring
            // page.
            currentDate = state.calendarMode == CalendarMode.WEEKS ? currentDate.plusWeeks(direction) : currentDate.plusMonths(direction);
            render();
        });
        return view;
    }

    public State state() {
        return state;
    }

    public CalendarMode getCalendarMode() {
        return state.calendarMode;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    public void addDecorators(Collection<? extends DayViewDecorator> decorators) {
        this.decorators.addAll(decorators);
        render();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void clearSelection() {
        selectedDates.clear();
        render();
    }

    public void setSelectedDate(LocalDate date) {
        setSelectedDate(CalendarDay.from(date));
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDates.clear();
        if (day != null) selectedDates.add(day);
        render();
    }

    public CalendarDay getSelectedDate() {
        return selectedDates.isEmpty() ? null : selectedDates.get(0);
    }

    public List<CalendarDay> getSelectedDates() {
        return Collections.unmodifiableList(new ArrayList<>(selectedDates));
    }

    /** Shows the page that holds the date. */
    public void setCurrentDate(LocalDate date) {
        if (date == null) return;
        currentDate = date;
        render();
    }

    private LocalDate firstShownDay() {
        LocalDate anchor = state.calendarMode == CalendarMode.MONTHS ? currentDate.withDayOfMonth(1) : currentDate;
        return anchor.with(TemporalAdjusters.previousOrSame(state.firstDayOfWeek));
    }

    private boolean inRange(LocalDate date) {
        return (state.minimumDate == null || !date.isBefore(state.minimumDate.getDate()))
                && (state.maximumDate == null || !date.isAfter(state.maximumDate.getDate()));
    }

    private void render() {
        if (title == null) return;
        title.setText(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()).format(currentDate));
        LocalDate day = firstShownDay();
        for (int i = 0; i < 7; i++) {
            ((TextView) weekDayRow.getChildAt(i)).setText(day.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        }
        int rows = state.calendarMode == CalendarMode.WEEKS ? 1 : 6;
        for (int row = 0; row < weekRows.size(); row++) {
            LinearLayout week = weekRows.get(row);
            week.setVisibility(row < rows ? VISIBLE : GONE);
            if (row >= rows) continue;
            for (int i = 0; i < 7; i++) {
                bindDay((TextView) week.getChildAt(i), day);
                day = day.plusDays(1);
            }
        }
    }

    private void bindDay(TextView view, LocalDate date) {
        CalendarDay day = CalendarDay.from(date);
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) decorator.decorate(facade);
        }
        boolean enabled = !facade.daysDisabled && inRange(date);
        boolean otherMonth = state.calendarMode == CalendarMode.MONTHS && date.getMonthValue() != currentDate.getMonthValue();
        SpannableString text = new SpannableString(String.valueOf(date.getDayOfMonth()));
        for (Object span : facade.spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        view.setEnabled(enabled);
        view.setAlpha(enabled && !otherMonth ? 1f : 0.4f);
        if (selectedDates.contains(day)) {
            GradientDrawable selection = new GradientDrawable();
            selection.setShape(GradientDrawable.OVAL);
            // This is a fixed translucent black oval, unlike the library, which draws the
            // selection in its selection colour, set through setSelectionColor and taken from the
            // theme by default.
            selection.setColor(Color.argb(64, 0, 0, 0));
            view.setBackground(selection);
        } else {
            view.setBackground(facade.backgroundDrawable);
        }
        view.setOnClickListener(enabled ? v -> {
            setSelectedDate(day);
            if (onDateSelectedListener != null) onDateSelectedListener.onDateSelected(this, day, true);
        } : null);
    }

    /** The settings of the calendar; change them through edit(). */
    public class State {
        public final CalendarMode calendarMode;
        public final DayOfWeek firstDayOfWeek;
        public final CalendarDay minimumDate;
        public final CalendarDay maximumDate;

        private State(StateBuilder builder) {
            calendarMode = builder.calendarMode;
            firstDayOfWeek = builder.firstDayOfWeek;
            minimumDate = builder.minimumDate;
            maximumDate = builder.maximumDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarMode calendarMode = CalendarMode.MONTHS;
        private DayOfWeek firstDayOfWeek = DayOfWeek.SUNDAY;
        private CalendarDay minimumDate;
        private CalendarDay maximumDate;

        StateBuilder() {
        }

        StateBuilder(State state) {
            calendarMode = state.calendarMode;
            firstDayOfWeek = state.firstDayOfWeek;
            minimumDate = state.minimumDate;
            maximumDate = state.maximumDate;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            calendarMode = mode;
            return this;
        }

        public StateBuilder setFirstDayOfWeek(DayOfWeek day) {
            firstDayOfWeek = day;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximumDate = day;
            return this;
        }

        /** Applies the settings to the calendar and redraws it. */
        public void commit() {
            state = new State(this);
            render();
        }
    }
}
