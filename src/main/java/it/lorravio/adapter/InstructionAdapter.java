/*
 * Renders route steps as rows with an instruction text and a formatted distance. When a step has
 * no instruction of its own, the text is built from its road name through
 * Instruction.getDriveDirectionString. For road name "1", that text is followed by " su " and the
 * instruction of the nearest earlier step that has one. The instruction list is kept alongside the
 * superclass copy so that earlier steps can be searched.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.lorravio.data.RouteStep;
import it.obtazo.utils.ObtaZoUtils;
import it.lorravio.truck.R;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Instruction;

import java.util.List;

public class InstructionAdapter extends ArrayAdapter<RouteStep> {

    public static final String TAG = InstructionAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private List<RouteStep> instructions;

    public InstructionAdapter(Context context, List<RouteStep> objects) {
        super(context, R.layout.item_instruction, objects);
        instructions = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView();
        }

        RouteStep item = getItem(position);
        InstructionHolder h = (InstructionHolder) convertView.getTag();
        if (Logger.isNotEmpty(item.getInstruction())) {
            h.address.setText(item.getInstruction());
        } else {

            // The road name must be non-null here, since equals is called on it. Example: road
            // name "1" at position 3 searches steps 0 to 2 and appends the latest non-empty
            // instruction found.
            h.address.setText(
                    Instruction.getDriveDirectionString(item.getRoadName()) +
                    (item.getRoadName().equals("1") ? findNextStreet(instructions.subList(0, position)) : "")
            );
        }

        // The maneuver value is parsed as a float distance, so a non-numeric string throws
        // NumberFormatException and null throws NullPointerException. The value is then formatted
        // with the "km" unit.
        h.distance.setText(ObtaZoUtils.formatDistanceApproximation(Float.parseFloat(item.getManeuver()), "km"));

        return convertView;
    }

    /**
     * Receives subList(0, position), which is empty for position 0 and then returns "". Otherwise
     * it returns " su " plus the last non-empty instruction in the list, or "" if no step has one.
     */
    private String findNextStreet(List<RouteStep> steps) {
        if (steps.isEmpty() || steps == null) {
            return "";
        }
        // Searches backwards from the step just before the current one. The loop runs down to
        // index 0 inclusive.
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (Logger.isNotEmpty(steps.get(i).getInstruction())) {
                return " su " + steps.get(i).getInstruction();
            }
        }

        return "";
    }

    private View createView() {
        View view = getInflater().inflate(R.layout.item_instruction, null);
        InstructionHolder h = new InstructionHolder();
        h.icon = view.findViewById(R.id.icon_path);
        h.address = (TextView) view.findViewById(R.id.address_tv);
        h.distance = (TextView) view.findViewById(R.id.distance_tv);
        view.setTag(h);
        return view;
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }


    private static class InstructionHolder {
        View icon;
        TextView address;
        TextView distance;
    }
}
