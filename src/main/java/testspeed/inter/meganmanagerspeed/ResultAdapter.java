/*
 * Binds a list of SpeedResult records to list rows and builds text or an icon for a single record
 * by index. unitMode, fixed at construction, picks the speed unit everywhere: 0 shows the stored
 * speeds as kbps, 1 divides them by 1024 and shows Mbps, and any other value leaves that text out.
 * The adapter keeps its own reference to the list it hands to ArrayAdapter, so getView and the
 * index-based helpers read the same entries the superclass counts. Numbers always use '.' as the
 * decimal separator, whatever the device locale.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class ResultAdapter extends ArrayAdapter<SpeedResult>
{
    private long unitMode;
    /**
     * The same list object passed to the superclass, not a copy; clear empties it.
     */
    private ArrayList<SpeedResult> results;
    Context context;



    public ResultAdapter(Context context, int textViewResourceId, ArrayList<SpeedResult> results, long unitMode)
    {
        super(context, textViewResourceId, results);
        this.results = results;
        this.unitMode = unitMode;
        this.context = context;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses a recycled row when one is given. Its old texts and icon stay in any field this
        // call does not set, for example when networkType is outside 0 to 3 or unitMode is neither
        // 0 nor 1.
        View v = convertView;
        if (v == null)
        {
            LayoutInflater vi;
            vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item, null);
        }
        // A position past the end of the list returns the row unfilled.
        if (this.results.size()>position)
        {
            SpeedResult r = results.get(position);
            if (r != null)
            {
                TextView ttop = (TextView) v.findViewById(R.id.toptext);
                TextView tbottom = (TextView) v.findViewById(R.id.bottomtext);
                ImageView i = (ImageView) v.findViewById(R.id.icon);

                if (ttop != null)
                {
                    ttop.setTextScaleX(1.1f);
                    ttop.setText(Html.fromHtml(context.getString(R.string.dataTxt)
                            + ": " + "<font color='#000000'>" + r.getDataText() + "</font>"));
                }

                if (tbottom != null)
                {
                    // The pattern keeps at most two decimals and drops trailing zeros. In mode 1,
                    // 1000 kbps becomes 0.9765625 and shows as 0.98, and 1536 shows as 1.5.
                    DecimalFormat df = new DecimalFormat("#.##");
                    DecimalFormatSymbols sym = new DecimalFormatSymbols();
                    sym.setDecimalSeparator('.');
                    df.setDecimalFormatSymbols(sym);

                    if (unitMode == 0)
                    {
                        tbottom.setText(Html.fromHtml("<b>" + context.getString(R.string.downloadTxt) + ": "
                                + "</b>" + "<font color='#000000'>" + df.format(r.getDownloadSpeed())
                                + " kbps</font>" + "<b> | "
                                + context.getString(R.string.uploadTxt) + ": </b>" + "<font color='#000000'>"
                                + df.format(r.getUploadSpeed()) + " kbps</font>" + "<b> | " + context.getString(R.string.pingTxt)
                                + ": " + "</b>" + "<font color='#000000'>" + r.getPingText() + " ms" + "</font>"));
                    }

                    else
                        if (unitMode == 1)
                        {
                            tbottom.setText(Html.fromHtml("<b>" + context.getString(R.string.downloadTxt) + ": "
                                + "</b>" + "<font color='#000000'>" + df.format(r.getDownloadSpeed() / 1024)
                                + " Mbps</font>" + "<b> | "
                                + context.getString(R.string.uploadTxt) + ": </b>" + "<font color='#000000'>"
                                + df.format(r.getUploadSpeed() / 1024) + " Mbps</font>" + "<b> | "
                                + context.getString(R.string.pingTxt) + ": " + "</b>" + "<font color='#000000'>"
                                + r.getPingText() + " ms" + "</font>"));
                        }
                }

                if (i != null)
                    {
                        // Types 0 to 3 map to blank, wifi, mobile_fast and mobile. Every check
                        // runs, but the values exclude each other, so at most one icon is set.
                        if (r.getNetworkType() == 0)
                        {
                            i.setImageDrawable(getContext().getResources().getDrawable(R.drawable.blank));
                        }
                        if (r.getNetworkType() == 1)
                        {
                            i.setImageDrawable(getContext().getResources().getDrawable(R.drawable.wifi));
                        }
                        if (r.getNetworkType() == 2)
                        {
                            i.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mobile_fast));
                        }
                        if (r.getNetworkType() == 3)
                        {
                            i.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mobile));
                        }
                    }


            }
        }
        return v;
    }



    @Override
    public void clear()
    {
        // Empties the shared list directly, then notifies the view so the list redraws empty.
        results.clear();
        this.notifyDataSetChanged();
    }



    /**
     * Builds one plain-text line with download, upload and ping for entry index. An index out of
     * range throws IndexOutOfBoundsException.
     */
    public String getSummary(int index)
    {
        // This default text is kept when unitMode is neither 0 nor 1.
        String result = context.getString(R.string.brakDanychTxt);

        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        sym.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(sym);

        if (unitMode == 0)
        result = context.getString(R.string.downloadTxt) + ": " + df.format(results.get(index).getDownloadSpeed()) + " kbps | "
                + context.getString(R.string.uploadTxt) + ": " + df.format(results.get(index).getUploadSpeed()) + " kbps | " +
                context.getString(R.string.pingTxt) + ": " + results.get(index).getPingText()  + " ms";

        else
            if (unitMode == 1)
            result = context.getString(R.string.downloadTxt) + ": " + df.format(results.get(index).getDownloadSpeed() / 1024) + " Mbps | "
                + context.getString(R.string.uploadTxt) + ": " + df.format(results.get(index).getUploadSpeed() / 1024) + " Mbps | " +
                context.getString(R.string.pingTxt) + ": " + results.get(index).getPingText()  + " ms";

        return result;
    }



    /**
     * A null ip is returned as null.
     */
    public String getIp(int index)
    {
        return results.get(index).getIp();
    }



    /**
     * A null entry makes this throw NullPointerException.
     */
    public int getRank(int index)
    {
        return results.get(index).getRank();
    }



    public int getId(int index)
    {
        int result = 0;
        // Unlike getRank and getIp, a null entry gives 0 here instead of throwing.
        if (results.get(index) != null)
        result = results.get(index).getId();
        return result;
    }



    /**
     * Uses the same mapping as getView, but any type other than 1 to 3 gets the blank icon.
     */
    public Drawable getNetworkIcon(int index)
    {
        Drawable icon = getContext().getResources().getDrawable(R.drawable.blank);

        if (results.get(index).getNetworkType() == 1)
        {
            icon = getContext().getResources().getDrawable(R.drawable.wifi);
        }
        if (results.get(index).getNetworkType() == 2)
        {
            icon = getContext().getResources().getDrawable(R.drawable.mobile_fast);
        }
        if (results.get(index).getNetworkType() == 3)
        {
            icon = getContext().getResources().getDrawable(R.drawable.mobile);
        }

        return icon;
    }



    /**
     * Builds HTML with one bold-labelled line per field, joined by <br>, for entry index. Times
     * carry a [s] suffix. Latitude and longitude come from the text getters, so a missing value
     * reads '-'. When unitMode is neither 0 nor 1, the default string is returned.
     */
    public String getDetails(int index)
    {
        String result = context.getString(R.string.brakDanychTxt);

        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        sym.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(sym);

        if (unitMode == 0)
        result = "<b>" + context.getString(R.string.downloadTxt) + ":</b> " + df.format(results.get(index).getDownloadSpeed())
                + " kbps<br>"
                + "<b>" + context.getString(R.string.uploadTxt) + ":</b> " + df.format(results.get(index).getUploadSpeed())
                + " kbps<br>"
                + "<b>" + context.getString(R.string.pingTxt) + ":</b> " + results.get(index).getPingText()
                + " ms<br>"
                + "<b>" + context.getString(R.string.dataTxt) + ":</b> " + results.get(index).getDataText() + "<br>"
                +  "<b>" + context.getString(R.string.ipTxt) + ":</b> " + results.get(index).getIp() + "<br>"
                +  "<b>" + context.getString(R.string.downloadTimeInfoTxt) + ":</b> " + results.get(index).getDownloadTime()
                + " [s] <br>"
                +  "<b>" + context.getString(R.string.downloadConnectionsInfoTxt) + ":</b> " + results.get(index).getDownloadConnections()
                + "<br>"
                + "<b>" + context.getString(R.string.uploadTimeInfoTxt) + ":</b> " + results.get(index).getUploadTime()
                + " [s] <br>"
                +  "<b>" + context.getString(R.string.uploadConnectionsInfoTxt) + ":</b> "
                + results.get(index).getUploadConnections() + "<br>"
                +  "<b>" + context.getString(R.string.latencyInfoTxt) + ":</b> " + results.get(index).getLatency()
                + "<br>"
                +  "<b>" + context.getString(R.string.latitudeInfoTxt) + ":</b> "
                + results.get(index).getLatitudeText() + "<br>"
                +  "<b>" + context.getString(R.string.longitudeInfoTxt) + ":</b> "
                + results.get(index).getLongitudeText();
        else
            if (unitMode == 1)
                result = "<b>" + context.getString(R.string.downloadTxt) + ":</b> " + df.format(results.get(index).getDownloadSpeed() / 1024)
                        + " Mbps<br>"
                        + "<b>" + context.getString(R.string.uploadTxt) + ":</b> "
                        + df.format(results.get(index).getUploadSpeed() / 1024)
                        + " Mbps<br>"
                        + "<b>" + context.getString(R.string.pingTxt) + ":</b> " + results.get(index).getPingText()
                        + " ms<br>"
                        + "<b>" + context.getString(R.string.dataTxt) + ":</b> " + results.get(index).getDataText() + "<br>"
                        +  "<b>" + context.getString(R.string.ipTxt) + ":</b> " + results.get(index).getIp() + "<br>"
                        +  "<b>" + context.getString(R.string.downloadTimeInfoTxt) + ":</b> " + results.get(index).getDownloadTime()
                        + " [s] <br>"
                        +  "<b>" + context.getString(R.string.downloadConnectionsInfoTxt) + ":</b> " + results.get(index).getDownloadConnections()
                        + "<br>"
                        + "<b>" + context.getString(R.string.uploadTimeInfoTxt) + ":</b> "
                        + results.get(index).getUploadTime()
                        + " [s] <br>"
                        +  "<b>" + context.getString(R.string.uploadConnectionsInfoTxt) + ":</b> "
                        + results.get(index).getUploadConnections() + "<br>"
                        +  "<b>" + context.getString(R.string.latencyInfoTxt) + ":</b> " + results.get(index).getLatency()
                        + "<br>"
                        +  "<b>" + context.getString(R.string.latitudeInfoTxt) + ":</b> "
                        + results.get(index).getLatitudeText() + "<br>"
                        +  "<b>" + context.getString(R.string.longitudeInfoTxt) + ":</b> "
                        + results.get(index).getLongitudeText();

        return result;
    }



}
