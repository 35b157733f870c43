package com.telnorix.domain.gui;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.PeriodicSchedule;
import com.telnorix.domain.util.ConfigManager;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeListener;

/**
 * The schedule of the batch, monitor and available-domain wizards: a date for a one-time job, or
 * the days and hours of a recurring one. Each wizard's TimePanel and RecurringPanel fill
 * themselves here with their own listeners.
 */
abstract class ScheduleWizard {
    /**
     * Milliseconds since the epoch; 0 means no start date. saveSchedule compares the new start
     * date against it.
     */
    long oldStartDate;

    JRadioButton onceRB, periodicalRB;
    SpinnerDateModel startDueDateM;
    JSpinner startDueDateS;
    /**
     * dowCB is indexed like Calendar days, so its box 0 exists but is never shown, ticked or given
     * a listener; hourCB box i is hour i.
     */
    JCheckBox[] dowCB, hourCB;

    /**
     * A box for every day of the week and every hour, ticked for the job's periods; each box
     * tells its group's listener.
     */
    void fillRecurringPanel(JPanel panel, PeriodicSchedule[] periods, ActionListener dayListener,
            ActionListener hourListener) {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                .getString("plexdomain.gui.recurring")));
        JPanel dowP = new JPanel();
        dowP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                .getString("plexdomain.gui.dow")));
        // Indexed like Calendar (1 = Sunday); index 0 is an empty name and is not shown.
        String[] days = new DateFormatSymbols().getShortWeekdays();
        dowCB = new JCheckBox[days.length];
        for (int i = 0; i < days.length; i++) {
            dowCB[i] = new JCheckBox(days[i]);
            if (days[i].length() == 0) {
                continue;
            }
            // A null periods array leaves every box unticked.
            for (int j = 0; periods != null && j < periods.length; j++) {
                // Periods count days from 0, so day 0 ticks box 1, which is Sunday.
                if (periods[j].getDayOfWeeks() + 1 == i) {
                    dowCB[i].setSelected(true);
                }
            }
            dowCB[i].addActionListener(dayListener);
            dowP.add(dowCB[i]);
        }
        panel.add(dowP);
        JPanel hourP = new JPanel();
        // Two rows of twelve hold the 24 hour boxes.
        hourP.setLayout(new GridLayout(2, 12));
        hourP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                .getString("plexdomain.gui.hour")));
        hourCB = new JCheckBox[24];
        for (int i = 0; i < 24; i++) {
            hourCB[i] = new JCheckBox(String.valueOf(i));
            for (int j = 0; periods != null && j < periods.length; j++) {
                // A period hour outside 0 to 23 ticks no box.
                if (periods[j].getHour() == i) {
                    hourCB[i].setSelected(true);
                }
            }
            hourCB[i].addActionListener(hourListener);
            hourP.add(hourCB[i]);
        }
        panel.add(hourP);
    }

    /**
     * One-time or recurring, and the date of a one-time job with a button for today.
     */
    void fillTimePanel(JPanel panel, boolean recurrent, ChangeListener dateListener,
            ActionListener todayListener, ItemListener onceListener,
            ItemListener periodicalListener) {
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                .getString("plexdomain.gui.schedule")));
        panel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.freq")));
        ButtonGroup group = new ButtonGroup();
        onceRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.onetime"), !recurrent);
        periodicalRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.recurring"), recurrent);
        group.add(onceRB);
        group.add(periodicalRB);
        panel.add(onceRB);
        panel.add(periodicalRB);
        panel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.date")));
        // A start date of 0 means none is set, so the spinner starts at the current time.
        if (oldStartDate == 0) {
            startDueDateM = new SpinnerDateModel();
        } else {
            // No minimum or maximum is set, and the default step is one day.
            startDueDateM = new SpinnerDateModel(new Date(oldStartDate), null, null,
                    Calendar.DAY_OF_MONTH);
        }
        startDueDateS = new JSpinner(startDueDateM);
        startDueDateS.addChangeListener(dateListener);
        panel.add(startDueDateS);
        JButton todayB = new JButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.today"));
        todayB.addActionListener(todayListener);
        panel.add(todayB);
        // The item listeners are added after the initial selection is set, so they are not called
        // for it.
        onceRB.addItemListener(onceListener);
        periodicalRB.addItemListener(periodicalListener);
    }

    /**
     * Enables the date for a one-time job, or the days and hours for a recurring one.
     */
    void update() {
        // Both fill methods must have run first, because update reads the boxes and the spinner
        // they create.
        boolean recurring = periodicalRB.isSelected();
        for (int i = 0; i < dowCB.length; i++) {
            dowCB[i].setEnabled(recurring);
        }
        for (int i = 0; i < hourCB.length; i++) {
            hourCB[i].setEnabled(recurring);
        }
        startDueDateS.setEnabled(!recurring);
    }

    /**
     * Writes the chosen schedule into the job; a changed start date makes it due again.
     */
    void saveSchedule(BatchJob job) {
        job.setRecurrent(periodicalRB.isSelected());
        // The frequencies go in first: a recurring job computes its next run from them.
        job.setFrequency(periodicalRB.isSelected() ? frequencies() : null);
        // A recurring job stores 0 as its start date.
        job.setStartDueDate(periodicalRB.isSelected() ? 0 : startDueDateM.getDate().getTime());
        // Switching a job that had a start date to recurring also counts as a change, since 0 then
        // differs from the old value.
        if (job.getStartDueDate() != oldStartDate) {
            job.setCompleted(false);
        }
    }

    /**
     * One schedule "dow,-1,-1,hour,0" for every chosen day and hour pair.
     */
    String[] frequencies() {
        int[] days = ScheduleBatchPanel.getSelectedIndexes(dowCB);
        int[] hours = ScheduleBatchPanel.getSelectedIndexes(hourCB);
        ArrayList list = new ArrayList();
        // Every chosen day is paired with every chosen hour: two days and three hours give six
        // schedules, and no day or no hour gives an empty array. Monday is box 2 and becomes day
        // 1.
        for (int i = 0; i < days.length; i++) {
            for (int j = 0; j < hours.length; j++) {
                // Check box i is Calendar day i; the schedule counts days from 0.
                list.add(new PeriodicSchedule(days[i] - 1, -1, -1, hours[j], 0).toString());
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
}
