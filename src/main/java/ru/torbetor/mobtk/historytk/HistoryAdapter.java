/*
 * Shows a list of HistoryCell records in a RecyclerView, one inflated cell layout per row.
 * onCreateViewHolder inflates the layout, looks up each child view by ID and wraps them in a
 * CellBinding held by a CellViewHolder, throwing an exception that names the first absent view.
 * onBindViewHolder reads the record at the row's position, shows or hides each text view depending
 * on whether its field holds the marker "N-A", applies overrides chosen by the record's kind code,
 * and then writes the labelled texts. The record list is the caller's own list, kept by reference
 * and read on every bind and count.
 */
package ru.torbetor.mobtk.historytk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.collections.ArraysKt;

import ru.torbetor.mobtk.databinding.CellBinding;

import ru.torbetor.mobtk.R;

/**
 * Declared over the generic ViewHolder type, but every holder it creates is a CellViewHolder,
 * which is why onBindViewHolder can cast without checking.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it live, so a
     * caller that changes it must notify the adapter before the RecyclerView asks for rows again.
     */
    public final ArrayList<ru.torbetor.mobtk.historytk.HistoryCell> items;

    /**
     * Keeps the CellBinding built for one inflated cell, so binding a recycled row reuses the
     * looked-up views instead of searching the view tree again.
     */
    public static final class CellViewHolder extends RecyclerView.ViewHolder {
        public CellBinding binding;

        public CellViewHolder(CellBinding cellBinding) {
            super(cellBinding.root);
            this.binding = cellBinding;
        }
    }

    /**
     * Stores the given list as is; a null list makes the first getItemCount call throw.
     */
    public HistoryAdapter(ArrayList<ru.torbetor.mobtk.historytk.HistoryCell> arrayList) {
        this.items = arrayList;
    }

    @Override 
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the cell the parent's layout params
        // while leaving it to the RecyclerView to attach the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell, viewGroup, false);
        // Each step sets i to the ID about to be looked up, so when a lookup returns null the code
        // after the nested ifs knows which ID was missing.
        int i = R.id.AMOUNT_BAIL_textvfiew;
        TextView amountBailText = view.findViewById(R.id.AMOUNT_BAIL_textvfiew);
        if (amountBailText != null) {
            i = R.id.AMOUNT_textvfiew;
            TextView amountText = view.findViewById(R.id.AMOUNT_textvfiew);
            if (amountText != null) {
                i = R.id.DATE_TO_textvfiew;
                TextView dateToText = view.findViewById(R.id.DATE_TO_textvfiew);
                if (dateToText != null) {
                    i = R.id.EP_BALANCE_textvfiew;
                    TextView epBalanceText = view.findViewById(R.id.EP_BALANCE_textvfiew);
                    if (epBalanceText != null) {
                        i = R.id.OPERATION_SUMMA_textvfiew;
                        TextView operationSummaText = view.findViewById(R.id.OPERATION_SUMMA_textvfiew);
                        if (operationSummaText != null) {
                            i = R.id.Route_textvfiew;
                            TextView routeText = view.findViewById(R.id.Route_textvfiew);
                            if (routeText != null) {
                                i = R.id.ST_LIMIT_textvfiew;
                                TextView stLimitText = view.findViewById(R.id.ST_LIMIT_textvfiew);
                                if (stLimitText != null) {
                                    i = R.id.TICKET_NUM_textvfiew;
                                    TextView ticketNumText = view.findViewById(R.id.TICKET_NUM_textvfiew);
                                    if (ticketNumText != null) {
                                        i = R.id.dateof_textvfiew;
                                        TextView dateOfText = view.findViewById(R.id.dateof_textvfiew);
                                        if (dateOfText != null) {
                                            i = R.id.oNAME_textvfiew;
                                            TextView oNameText = view.findViewById(R.id.oNAME_textvfiew);
                                            if (oNameText != null) {
                                                i = R.id.rtm_img;
                                                ImageView rtmImage = view.findViewById(R.id.rtm_img);
                                                if (rtmImage != null) {
                                                    i = R.id.term_CODE_textvfiew;
                                                    TextView termCodeText = view.findViewById(R.id.term_CODE_textvfiew);
                                                    if (termCodeText != null) {
                                                        i = R.id.vCode_textvfiew;
                                                        TextView vCodeText = view.findViewById(R.id.vCode_textvfiew);
                                                        if (vCodeText != null) {
                                                            // The root is cast to RelativeLayout, so the cell
                                                            // layout's root element must be a RelativeLayout or
                                                            // this cast throws ClassCastException.
                                                            CellBinding cellBinding = new CellBinding((RelativeLayout) view, amountBailText,
                                                                    amountText, dateToText, epBalanceText, operationSummaText, routeText,
                                                                    stLimitText, ticketNumText, dateOfText, oNameText, rtmImage,
                                                                    termCodeText, vCodeText);
                                                            return new CellViewHolder(cellBinding);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required child view is missing from the layout
        String resourceName = view.getResources().getResourceName(i);
        // For example, if the DATE_TO view is absent, i still holds R.id.DATE_TO_textvfiew and the
        // message carries that resource's full name.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override 
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Safe only because onCreateViewHolder never returns anything but a CellViewHolder.
        CellViewHolder cellViewHolder = (CellViewHolder) viewHolder;
        // Every view is set explicitly to VISIBLE or GONE on each bind, because a recycled holder
        // keeps the visibility left by its previous row; the fare line is hidden for "N-A" and
        // also for "0", so an amount of "0" hides it while "15" shows it. A null field is not
        // equal to either marker and so counts as shown.
        if (!Objects.equals(this.items.get(i).amount, "N-A") && !Objects.equals(this.items.get(i).amount, "0")) {
            cellViewHolder.binding.amountText.setVisibility(View.VISIBLE);
        } else {
            cellViewHolder.binding.amountText.setVisibility(View.GONE);
        }
        // The remaining fields follow one rule: exactly "N-A" hides the view, any other value,
        // including null, shows it.
        if (Objects.equals(this.items.get(i).epBalance, "N-A")) {
            cellViewHolder.binding.epBalanceText.setVisibility(View.GONE);
        } else {
            cellViewHolder.binding.epBalanceText.setVisibility(View.VISIBLE);
        }
        if (Objects.equals(this.items.get(i).amountBail, "N-A")) {
            cellViewHolder.binding.amountBailText.setVisibility(View.GONE);
        } else {
            cellViewHolder.binding.amountBailText.setVisibility(View.VISIBLE);
        }
        if (Objects.equals(this.items.get(i).operationSumma, "N-A")) {
            cellViewHolder.binding.operationSummaText.setVisibility(View.GONE);
        } else {
            cellViewHolder.binding.operationSummaText.setVisibility(View.VISIBLE);
        }
        if (Objects.equals(this.items.get(i).stLimit, "N-A")) {
            cellViewHolder.binding.stLimitText.setVisibility(View.GONE);
        } else {
            cellViewHolder.binding.stLimitText.setVisibility(View.VISIBLE);
        }
        if (Objects.equals(this.items.get(i).dateTo, "N-A")) {
            cellViewHolder.binding.dateToText.setVisibility(View.GONE);
        } else {
            cellViewHolder.binding.dateToText.setVisibility(View.VISIBLE);
        }
        if (Objects.equals(this.items.get(i).route, "N-A")) {
            cellViewHolder.binding.routeText.setVisibility(View.GONE);
        } else {
            cellViewHolder.binding.routeText.setVisibility(View.VISIBLE);
        }
        if (Objects.equals(this.items.get(i).vCode, "N-A")) {
            cellViewHolder.binding.vCodeText.setVisibility(View.GONE);
        } else {
            cellViewHolder.binding.vCodeText.setVisibility(View.VISIBLE);
        }
        if (Objects.equals(this.items.get(i).ticketNum, "N-A")) {
            cellViewHolder.binding.ticketNumText.setVisibility(View.GONE);
        } else {
            cellViewHolder.binding.ticketNumText.setVisibility(View.VISIBLE);
        }
        // For card series "10", "20", "29" or "99" the valid-until line is hidden even when dateTo
        // holds a value; for other series it is shown again only if dateTo is not "N-A", matching
        // the earlier check.
        if (ArraysKt.contains(new String[]{"10", "20", "29", "99"}, this.items.get(i).cardSeries)) {
            cellViewHolder.binding.dateToText.setVisibility(View.GONE);
        } else if (!Objects.equals(this.items.get(i).dateTo, "N-A")) {
            cellViewHolder.binding.dateToText.setVisibility(View.VISIBLE);
        }
        // The default fare text is written before the kind switch so that kinds 7, 9, 10, 30 and
        // 42 can replace it below.
        cellViewHolder.binding.amountText.setText("Оплата проезда: " + this.items.get(i).amount + " р.");
        cellViewHolder.binding.ticketNumText.setText("№ билета: " + this.items.get(i).ticketNum);
        // A null kind makes the hashCode call below throw NullPointerException.
        String kind = this.items.get(i).kind;
        // A kind with no icon of its own shows none, not the icon of the row this holder showed before
        cellViewHolder.binding.rtmImage.setImageDrawable(null);
        // Switches on the string's hash code and then confirms with equals, so a different string
        // that shares a hash falls to break unchanged; for example "5".hashCode() is 53 and
        // "10".hashCode() is 49 * 31 + 48 = 1567.
        switch (kind.hashCode()) {
            case 53:
                if (kind.equals("5")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_card_block);
                    break;
                }
                break;
            case 54:
                if (kind.equals("6")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_card_unblock);
                    break;
                }
                break;
            case 55:
                if (kind.equals("7")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_kiosk);
                    // A top-up at a kiosk: same icon as kinds 10 and 12, with the fare label
                    // replaced by a credited amount.
                    cellViewHolder.binding.amountText.setText("Зачисленно: " + this.items.get(i).amount + " р.");
                    break;
                }
                break;
            case 57:
                if (kind.equals("9")) {
                    // Card withdrawal shows a fixed message instead of the amount, and forces the
                    // fare line visible and the attachment line hidden, overriding the "N-A"
                    // checks made earlier.
                    cellViewHolder.binding.amountText.setText("Изъятие транспортной карты.");
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_change);
                    cellViewHolder.binding.amountBailText.setVisibility(View.GONE);
                    cellViewHolder.binding.amountText.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            case 1567:
                if (kind.equals("10")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_kiosk);
                    cellViewHolder.binding.amountText.setText("Зачисленно: " + this.items.get(i).amount + " р.");
                    break;
                }
                break;
            case 1569:
                if (kind.equals("12")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_kiosk);
                    break;
                }
                break;
            case 1573:
                // Kinds 16 and 17 take their icon from the rtm field instead of from the kind; a
                // null rtm throws at its hashCode call.
                if (kind.equals("16")) {
                    // Icon by transport type; anything unrecognised shows the bus icon
                    String rtm = this.items.get(i).rtm;
                    // Only the tram and trolleybus strings get their own icons; both bus strings,
                    // a hash match whose equals fails, and any other value end on the bus icon.
                    switch (rtm.hashCode()) {
                        case -1623492774:
                            rtm.equals("АВТОБУС ПРИГОРОД/МЕЖГОРОД");
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                        case -465918372:
                            rtm.equals("АВТОБУС ГОРОД");
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                        case -458494319:
                            if (rtm.equals("ТРАМВАЙ")) {
                                cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_tramvai);
                                break;
                            }
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                        case 1292062731:
                            if (rtm.equals("ТРОЛЛЕЙБУС")) {
                                cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_troleybus);
                                break;
                            }
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                        default:
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                    }
                }
                break;
            case 1574:
                if (kind.equals("17")) {
                    // Same transport-type icon choice as kind 16.
                    String rtm = this.items.get(i).rtm;
                    switch (rtm.hashCode()) {
                        case -1623492774:
                            rtm.equals("АВТОБУС ПРИГОРОД/МЕЖГОРОД");
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                        case -465918372:
                            rtm.equals("АВТОБУС ГОРОД");
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                        case -458494319:
                            if (rtm.equals("ТРАМВАЙ")) {
                                cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_tramvai);
                                break;
                            }
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                        case 1292062731:
                            if (rtm.equals("ТРОЛЛЕЙБУС")) {
                                cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_troleybus);
                                break;
                            }
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                        default:
                            cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_transport_bus);
                            break;
                    }
                }
                break;
            case 1629:
                if (kind.equals("30")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_change);
                    cellViewHolder.binding.amountText.setText("Смена тарифного плана.");
                    cellViewHolder.binding.amountText.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            // Kinds not listed here, such as "8" (hash 56), keep the cleared icon and the texts
            // and visibility set above.
            default:
                break;
            case 1635:
                if (kind.equals("36")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_sucscess_v2);
                    // Kinds 36 and 37 report the credited operation sum in place of the fare, so
                    // the sum line is forced visible and the fare line hidden whatever the earlier
                    // checks decided.
                    cellViewHolder.binding.operationSummaText.setText("Зачисленно: " + this.items.get(i).operationSumma + " р.");
                    cellViewHolder.binding.operationSummaText.setVisibility(View.VISIBLE);
                    cellViewHolder.binding.amountText.setVisibility(View.GONE);
                    break;
                }
                break;
            case 1636:
                if (kind.equals("37")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_sucscess_v2);
                    cellViewHolder.binding.operationSummaText.setText("Зачисленно: " + this.items.get(i).operationSumma + " р.");
                    cellViewHolder.binding.operationSummaText.setVisibility(View.VISIBLE);
                    cellViewHolder.binding.amountText.setVisibility(View.GONE);
                    break;
                }
                break;
            case 1638:
                if (kind.equals("39")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_incoming);
                    // Unlike kinds 36 and 37, the fare line keeps the visibility chosen earlier,
                    // so both lines can appear together.
                    cellViewHolder.binding.operationSummaText.setText("К зачислению: " + this.items.get(i).operationSumma + " р.");
                    cellViewHolder.binding.operationSummaText.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            case 1662:
                if (kind.equals("42")) {
                    cellViewHolder.binding.rtmImage.setImageResource(R.drawable.ic_icon_payment_eror);
                    // Shows the amount field's raw text with no label or currency suffix.
                    cellViewHolder.binding.amountText.setText(this.items.get(i).amount);
                    break;
                }
                break;
        }
        // These texts are written for every kind after the switch and are not touched by it;
        // hidden views receive text too, so a row reused later only needs its visibility changed.
        cellViewHolder.binding.dateOfText.setText(this.items.get(i).dateOf);
        cellViewHolder.binding.epBalanceText.setText("Баланс: " + this.items.get(i).epBalance + " р.");
        cellViewHolder.binding.amountBailText.setText("Присоединение: " + this.items.get(i).amountBail + " р.");
        cellViewHolder.binding.stLimitText.setText("Поездок осталось: " + this.items.get(i).stLimit);
        cellViewHolder.binding.dateToText.setText("Действителен до: " + this.items.get(i).dateTo);
        cellViewHolder.binding.oNameText.setText(this.items.get(i).oName);
        cellViewHolder.binding.routeText.setText(this.items.get(i).route);
        cellViewHolder.binding.vCodeText.setText("Т/Н: " + this.items.get(i).vCode);
        cellViewHolder.binding.termCodeText.setText("№ терминала: " + this.items.get(i).termCode);
    }

    @Override 
    public final int getItemCount() {
        // Reads the size of the shared list at call time, so it reflects the caller's latest
        // changes.
        return this.items.size();
    }
}
