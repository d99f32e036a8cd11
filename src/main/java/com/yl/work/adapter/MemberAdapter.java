/*
 * Lists members in a RecyclerView followed by one extra footer row, so the adapter reports one
 * more position than the list holds. Positions below the list size are member rows of view type 0,
 * and the last position is the footer, type 1. The footer text shows only when the list length is
 * a whole number of pages and the static canLoad flag on DevelopmentActivity is set; footer clicks
 * go to the registered listener. Tapping a member row's data area opens or closes that row's
 * detail panel.
 */
package com.yl.work.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.work.R;
import com.yl.work.activity.DevelopmentActivity;

import java.util.List;

/**
 * 成员页面适配器
 */

public class MemberAdapter extends RecyclerView.Adapter {
    /**
     * The list is held by reference, not copied, so changes the caller makes to it are what later
     * binds read.
     */
    private List<MemberItem> items;
    /**
     * Page length for the footer check: 20 items gives 20 % 10 == 0, so the footer may show, while
     * 23 items means the last page came back short.
     */
    private int pageSize = 10;
    private OnItemClickListener listener;

    public MemberAdapter(List<MemberItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with an empty list getItemCount() is 1, so
        // position 0 is the footer.
        return (position == getItemCount() - 1) ? 1 : 0;
    }

    @NonNull
    public MemberViewHolder createMemberViewHolder(@NonNull ViewGroup parent, int viewType) {
        View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_view, parent, false);
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.develop_item_layout, parent, false);
        if (viewType == 1) {
            return new MemberViewHolder(footerView, 1);
        }
        MemberViewHolder holder = new MemberViewHolder(contentView, 0);
        final LinearLayout memberDataLayout = contentView.findViewById(R.id.member_data_layout);
        final LinearLayout allPerLayout = contentView.findViewById(R.id.member_all_per_layout);
        // The listener captures this view's own detail panel, so the open state belongs to the
        // view rather than to a member; bind closes it again when the view is reused.
        memberDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allPerLayout.getVisibility() == View.GONE) {
                    allPerLayout.setVisibility(View.VISIBLE);
                } else {
                    allPerLayout.setVisibility(View.GONE);
                }
            }
        });
        return holder;
    }

    public void bindMemberViewHolder(@NonNull final MemberViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // A count of 1 means the list is empty, so the footer is hidden.
            if (getItemCount() == 1) {
                holder.footerText.setVisibility(View.GONE);
            } else if (items.size() % pageSize == 0) {    // 判断当前前缀列表的内容长度是否是页长度的整数倍，否则肯定是不需要加载数据了
                if (DevelopmentActivity.canLoad) {
                    holder.footerText.setVisibility(View.VISIBLE);
                } else {
                    holder.footerText.setVisibility(View.GONE);
                }
            } else {
                holder.footerText.setVisibility(View.GONE);
            }
            // getLayoutPosition is read at click time, since the position given to bind can be out
            // of date once rows shift.
            holder.footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
        } else if (viewType == 0) {
            // Here position is always below items.size(), because only the last position is type
            // 1.
            MemberItem item = items.get(position);
            // A reused holder may have been opened for another member, so each row starts closed.
            holder.itemView.findViewById(R.id.member_all_per_layout).setVisibility(View.GONE);
            holder.memberName.setText(item.getName());
            holder.memberSax.setText(item.getSex());
            holder.newMember.setText(item.getNewMembers());
            holder.teamMembers.setText(item.getTeamMembers());
            holder.memberMobile.setText(item.getMobile());
            holder.invitationCode.setText(item.getInvitationCode());
            holder.memberPer.setText(item.getPer());
            holder.memberId.setText(item.getMemberId());
            holder.allPer.setText(item.getAllPer());
        }
    }

    @Override
    public int getItemCount() {
        // One slot more than the list, for the footer.
        return items.size() + 1;
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView memberName, memberSax, newMember, teamMembers, memberMobile, invitationCode, memberPer, memberId, allPer, footerText;

        /**
         * Only the views for the given type are looked up; the rest stay null, so footerText must
         * not be used on a member holder, nor the member fields on a footer holder.
         */
        public MemberViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                memberName = itemView.findViewById(R.id.member_name);
                memberSax = itemView.findViewById(R.id.member_sax);
                newMember = itemView.findViewById(R.id.new_member);
                teamMembers = itemView.findViewById(R.id.team_members);
                memberMobile = itemView.findViewById(R.id.member_mobile);
                invitationCode = itemView.findViewById(R.id.member_invitation_code);
                memberPer = itemView.findViewById(R.id.member_per);
                memberId = itemView.findViewById(R.id.member_id);
                allPer = itemView.findViewById(R.id.member_all_per);
            } else if (viewType == 1) {
                footerText = itemView.findViewById(R.id.footer_text);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Until a listener is set, footer clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder is made by createMemberViewHolder, so the cast holds.
        bindMemberViewHolder((MemberViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

}
