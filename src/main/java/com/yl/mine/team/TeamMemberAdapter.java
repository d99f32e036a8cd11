/*
 * Shows a team member list followed by one extra footer row at the end. getItemViewType marks the
 * last position as the footer, and that type decides which layout is inflated and which views the
 * holder finds. The footer text is shown only when the member count is a whole number of pages and
 * MineTeamActivity.canLoadMore is true. A tap on the footer text goes to an optional listener with
 * the footer's position.
 */
package com.yl.mine.team;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.mine.R;
import com.yl.mine.activity.MineTeamActivity;

import java.util.List;

public class TeamMemberAdapter extends RecyclerView.Adapter {

    private List<TeamMemberInfo> members;

    /**
     * Page length used to decide whether the last load filled a whole page; a partial page means
     * there is nothing more to load.
     */
    private int pageSize = 20;

    static class MemberViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView performanceText;
        TextView mobileText;

        TextView footerText;

        /**
         * Only the fields for the given type are looked up, so the member fields are null in a
         * footer holder and footerText is null in a member holder. Binding has to use the matching
         * type.
         */
        public MemberViewHolder(View itemView,int type) {

            super(itemView);

            if(type == 0) {
                nameText = itemView.findViewById(R.id.team_member_name);
                performanceText = itemView.findViewById(R.id.team_member_performance);
                mobileText = itemView.findViewById(R.id.team_member_mobile);
            }else if(type == 1) {
                footerText = itemView.findViewById(R.id.footer_text);
            }
        }
    }

    public TeamMemberAdapter(List<TeamMemberInfo> members) {
        this.members = members;
    }

    // The last position is the footer (type 1), all others are members (type 0)
    @Override
    public int getItemViewType(int position) {

        // Because getItemCount adds one, with 3 members the count is 4 and position 3 is the
        // footer. With no members, position 0 is the footer.
        if(position == getItemCount()-1) {
            return 1;
        }else {
            return 0;
        }
    }

    @NonNull
    public MemberViewHolder createMemberViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Both layouts are inflated on every call and only the one matching viewType is returned.
        View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_view, parent, false);
        View memberView = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_member_item_layout, parent, false);

       if(viewType == 1) {
            return new MemberViewHolder(footerView,1);
        }else {
            return new MemberViewHolder(memberView,0);
        }

    }

    public void bindMemberViewHolder(@NonNull final MemberViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        // Worked cases: 0 members gives a count of 1 and the text is hidden; 40 members gives 40 %
        // 20 == 0, so the text shows only if canLoadMore is set; 35 members leaves a remainder and
        // the text is hidden. That static flag is read at bind time, so a change to it shows only
        // after the footer is bound again.
        if(viewType == 1) {
            if(getItemCount() == 1) {
                holder.footerText.setVisibility(View.GONE);
            } else {
               if(members.size() % pageSize == 0) {
                    if(MineTeamActivity.canLoadMore) {
                        holder.footerText.setVisibility(View.VISIBLE);
                    } else {
                        holder.footerText.setVisibility(View.GONE);
                    }
                } else {
                    holder.footerText.setVisibility(View.GONE);
                }
            }

            holder.footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // The footer's own position is passed, which is always members.size().
                        itemClickListener.onItemClick(v,holder.getLayoutPosition());
                    }
                }
            });

        } else if(viewType == 0) {

            // Member rows are positions 0 to members.size() - 1, so this index is always within
            // the list.
            TeamMemberInfo info = members.get(position);

            holder.nameText.setText(info.getName());
            holder.performanceText.setText(info.getPerformance());
            holder.mobileText.setText(info.getMobile());
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row, so the count is never 0.
        return members.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindMemberViewHolder((MemberViewHolder)holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createMemberViewHolder(viewGroup, viewType);
    }

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
