/*
 * Shows the chat for a single match as a scrolling list, and lets the user send messages, mute or
 * unmute the chat and copy the transcript. The `onCreate` method reads the match and both players'
 * avatars, colors and mute flags from the intent, wires up the list, refresh and drag listeners,
 * then calls `loadMessages`. `loadMessages` asks the server for one page of messages through
 * `ListChat`, and `MessageAdapter` turns each page into date headers plus my or opponent message
 * rows. The shared `_pageOffset` decides whether a page replaces the list or is appended to it.
 * Sends, mute changes and new-message broadcasts add to the same adapter.
 */
package com.quabetra.letterpress.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.data.ChatObject;
import com.quabetra.letterpress.fragment.ChatMenuPopup;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.DragInfo;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ImageHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ListChat;
import com.quabetra.letterpress.server.MarkChatMessageAsRead;
import com.quabetra.letterpress.server.SendChatMessage;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.server.SetChatMute;
import com.quabetra.letterpress.widget.AvatarIcon;
import com.quabetra.letterpress.widget.ListViewEx;
import com.quabetra.letterpress.widget.UnreadChatIcon;
import com.swipyrefreshlayout.SwipyRefreshLayout;
import com.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import com.quabetra.letterpress.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatActivity extends AbsBaseActivity
{
    /**
     * Never null after `onCreate`, which turns a missing extra into an empty string, so
     * `handleBroadcast` can call `equals` on it safely.
     */
    private String _matchId;
    private String _opponentUserId;
    private MessageAdapter _adapter;
    private String _myAvatarUrl;
    private String _opponentAvatarUrl;
    private int _myColor;
    private int _opponentColor;
    /**
     * Server offset of the next page to fetch. When it is 0, `setMessages` clears the list; any
     * other value appends to it.
     */
    private int _pageOffset = 0;
    /**
     * Page size for `ListChat`. A full reload keeps fetching while a page comes back with exactly
     * this many messages.
     */
    private final int _pageSize = 100;
    /**
     * Set when this user has muted the chat. It blocks sending in `onSendClicked` and is flipped
     * by the mute and unmute menu requests.
     */
    private boolean _muted;
    /**
     * Set when the opponent has muted the chat. It blocks sending and is toggled by a broadcast
     * whose notification type is 113.
     */
    private boolean _opponentMuted;
    /**
     * Sender of the last row added. A row shows its avatar only when its sender differs, so a run
     * of messages from one sender shows a single avatar. An empty value forces the next row to
     * show one.
     */
    private String _lastSenderId = "";

    /**
     * Row holding a day heading. It is added whenever a message falls on a different day from the
     * message before it.
     */
    private class DateHeaderItem extends ListItem
    {
        boolean _animateIn;

        DateHeaderItem(String header, boolean animateIn)
        {
            super(header, "");
            _animateIn = animateIn;
        }

        @Override
        public View getView(View convertView, ViewGroup parent)
        {
            // A recycled view is reused only if it carries this row type's id. A view inflated for
            // another row type has a different id, so it is inflated again rather than rebound
            // with the wrong layout.
            if (convertView == null || convertView.getId() != R.id.date_header)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.date_header_item, null);
                TextView textView = convertView.findViewById(R.id.editText);
                textView.setTypeface(FontHelper.getLight());
                convertView.setId(R.id.date_header);
            }

            TextView textView = convertView.findViewById(R.id.editText);
            textView.setTextColor(ThemeHelper.accentColor);
            textView.setText(title);

            // The slide-in runs only on the first bind. Clearing the flag keeps the row from
            // animating again when the list recycles and rebinds it during scrolling.
            if (_animateIn)
            {
                AnimationUtils.animateInFromRight(convertView, 500);
                _animateIn = false;
            }

            return convertView;
        }
    }

    /**
     * Row for a message sent by this user. It has a bubble in the user's color, an optional avatar
     * and a time label that starts pushed off to the right.
     */
    private class MyMessageItem extends ListItem
    {
        ChatObject chatObject;
        boolean showAvatar;
        boolean animateIn;

        MyMessageItem(ChatObject chatObject, boolean showAvatar, boolean animateIn)
        {
            super("", "");

            this.chatObject = chatObject;
            this.showAvatar = showAvatar;
            this.animateIn = animateIn;
        }

        @Override
        public View getView(View convertView, ViewGroup parent)
        {
            if (convertView == null || convertView.getId() != R.id.my_message)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.my_message_item, null);
                TextView textView = convertView.findViewById(R.id.editText);
                textView.setTypeface(FontHelper.getLight());
                textView = convertView.findViewById(R.id.time);
                textView.setTypeface(FontHelper.getLight());
                convertView.setId(R.id.my_message);
            }

            TextView textView = convertView.findViewById(R.id.editText);
            textView.setTextColor(ThemeHelper.accentColor);
            textView.setText(chatObject.chatText);

            textView = convertView.findViewById(R.id.time);
            textView.setTextColor(ThemeHelper.accentColor);
            // Formats the send time with the pattern "h:mm a", so a message sent at 15:04 shows as
            // "3:04 PM".
            textView.setText(new SimpleDateFormat("h:mm a", Locale.US).format(Utils.parseDate(chatObject.dateSent)));
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // The left margin is the full screen width, so the time label sits off-screen until a
            // horizontal drag pulls it in (see `onDragMoved`).
            llp.leftMargin = getScreenWidth();
            textView.setLayoutParams(llp);

            UnreadChatIcon unreadChatIcon = convertView.findViewById(R.id.corners);
            unreadChatIcon.setBackgroundColor(getMyColor());

            AvatarIcon avatarIcon = convertView.findViewById(R.id.icon);
            if (showAvatar)
            {
                // An avatar implies first in chain or only item
                unreadChatIcon.setDrawEdge(2);
                avatarIcon.setInChatActivity(true);
                avatarIcon.setBackgroundColor(getMyColor());
                avatarIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(getMyAvatarUrl()))
                    ImageHelper.loadUrl(getMyAvatarUrl(), ChatActivity.this, avatarIcon);
            }
            else
            {
                // Rows after the first in a run get a different draw edge and an invisible, rather
                // than gone, avatar. The bubble keeps the same indent as the first row.
                unreadChatIcon.setDrawEdge(16);
                avatarIcon.setVisibility(View.INVISIBLE);
            }

            if (animateIn)
            {
                AnimationUtils.animateInFromRight(convertView, 500);
                animateIn = false;
            }

            // The drag handlers read this tag to tell my rows from opponent rows and headers.
            convertView.setTag(this);
            return convertView;
        }
    }

    /**
     * Mirror of `MyMessageItem` for the other player's messages, using the opponent's color and
     * avatar and sliding in from the left. Binding it also reports the message as read.
     */
    private class OpponentMessageItem extends ListItem
    {
        ChatObject chatObject;
        boolean showAvatar;
        boolean animateIn;

        OpponentMessageItem(ChatObject chatObject, boolean showAvatar, boolean animateIn)
        {
            super("", "");

            this.chatObject = chatObject;
            this.showAvatar = showAvatar;
            this.animateIn = animateIn;
        }

        @Override
        public View getView(View convertView, ViewGroup parent)
        {
            if (convertView == null || convertView.getId() != R.id.opponent_message)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.opponent_message_item, null);
                TextView textView = convertView.findViewById(R.id.editText);
                textView.setTypeface(FontHelper.getLight());
                textView = convertView.findViewById(R.id.time);
                textView.setTypeface(FontHelper.getLight());
                convertView.setId(R.id.opponent_message);
            }

            TextView textView = convertView.findViewById(R.id.editText);
            textView.setTextColor(ThemeHelper.accentColor);
            textView.setText(chatObject.chatText);

            textView = convertView.findViewById(R.id.time);
            textView.setTextColor(ThemeHelper.accentColor);
            textView.setText(new SimpleDateFormat("h:mm a", Locale.US).format(Utils.parseDate(chatObject.dateSent)));
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            llp.leftMargin = getScreenWidth();
            textView.setLayoutParams(llp);

            UnreadChatIcon unreadChatIcon = convertView.findViewById(R.id.corners);
            unreadChatIcon.setBackgroundColor(getOpponentColor());

            AvatarIcon avatarIcon = convertView.findViewById(R.id.icon);
            if (showAvatar)
            {
                // An avatar implies first in chain or only item
                unreadChatIcon.setDrawEdge(1);
                avatarIcon.setInChatActivity(true);
                avatarIcon.setBackgroundColor(getOpponentColor());
                avatarIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(getOpponentAvatarUrl()))
                    ImageHelper.loadUrl(getOpponentAvatarUrl(), ChatActivity.this, avatarIcon);
            }
            else
            {
                unreadChatIcon.setDrawEdge(8);
                avatarIcon.setVisibility(View.INVISIBLE);
            }

            if (animateIn)
            {
                AnimationUtils.animateInFromLeft(convertView, 500);
                animateIn = false;
            }

            // Binding an unread row sends `MarkChatMessageAsRead`. The flag is set right away,
            // without waiting for the request's result, so later rebinds of the same item don't
            // send it again.
            if (!chatObject.hasRead)
            {
                MarkChatMessageAsRead readRequest = new MarkChatMessageAsRead(chatObject.matchId, chatObject.chatId,
                        chatObject.userId, null);
                RunnableHelper.runInScope(readRequest);
                chatObject.hasRead = true;
            }

            convertView.setTag(this);
            return convertView;
        }
    }

    /**
     * Builds the list rows from messages. `lastTime` carries the last message time across pages so
     * a day header is not repeated at a page boundary. `messageCount` counts only message rows,
     * not headers, so it can serve as the next server offset.
     */
    class MessageAdapter extends SimpleItemsAdapter
    {
        long lastTime = 0;
        int messageCount;

        /**
         * Appends one message that this device just got back from a send or mute request. It
         * always becomes a `MyMessageItem`, whatever its `userId`. A day header is added first if
         * the message falls on a new day, and the list then scrolls to the end.
         */
        void addMessage(ChatObject chatObject)
        {
            Date date = Utils.parseDate(chatObject.dateSent);
            long time = date.getTime();
            if (!Utils.isSameDay(lastTime, time))
            {
                SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d, h:mm a", Locale.US);
                items.add(new DateHeaderItem(sdf.format(date), true));
            }

            lastTime = time;

            // The avatar shows only when the previous row was not from this user, so consecutive
            // sends share one avatar.
            items.add(new MyMessageItem(chatObject, !getLastSenderId().equals(Utils.getUserId()), true));
            notifyDataSetChanged();
            setLastSenderId(Utils.getUserId());
            messageCount++;

            ((ListViewEx) ChatActivity.this.findViewById(R.id.list_view)).smoothScrollToPosition(items.size());
        }

        int getMessageCount()
        {
            return messageCount;
        }

        /**
         * Adds one server page of messages. With `_pageOffset` 0 the list and counters are reset
         * first; otherwise the page is appended after the existing rows. Each message becomes a my
         * or opponent row depending on whether its `userId` matches the current user.
         */
        public void setMessages(List<ChatObject> messages)
        {
            if (_pageOffset == 0)
            {
                items.clear();
                messageCount = 0;
                lastTime = 0;
            }

            for (ChatObject chatObject : messages)
            {
                Date date = Utils.parseDate(chatObject.dateSent);
                long time = date.getTime();
                if (!Utils.isSameDay(lastTime, time))
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d, h:mm a", Locale.US);
                    items.add(new DateHeaderItem(sdf.format(date), true));
                    // Clearing the last sender makes the first message under a new day header
                    // always show its avatar, even if the same person also sent the message above
                    // the header.
                    setLastSenderId("");
                }
                lastTime = time;

                if (chatObject.userId.equals(Utils.getUserId()))
                {
                    // Example: messages from A, A, B give `showAvatar` true, false, true, because
                    // each compares its sender with the one stored by `setLastSenderId` on the
                    // previous pass.
                    items.add(new MyMessageItem(chatObject, !chatObject.userId.equals(getLastSenderId()), true));
                    messageCount++;
                }
                else
                {
                    items.add(new OpponentMessageItem(chatObject, !chatObject.userId.equals(getLastSenderId()), true));
                    messageCount++;
                }

                setLastSenderId(chatObject.userId);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    protected String getLogTag()
    {
        return "ChatActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        applyThemeBackground();

        // Only on API levels above R, where the activity handles insets itself. The bottom padding
        // is the larger of the keyboard and system-bar insets. With the keyboard at 800px and the
        // navigation bar at 48px, the padding is 800, so the input field stays above the keyboard.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, insets) -> {
                v.setPadding(0, 0, 0, Math.max(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom));
                return insets;
            });
        }

        TextView textView = findViewById(R.id.title);
        textView.setTypeface(FontHelper.getLight());
        ImageView imageView = findViewById(R.id.back);
        imageView.setOnClickListener(this::onBackClicked);
        imageView = findViewById(R.id.menu);
        imageView.setOnClickListener(this::onMenuClicked);

        final EditText editText = findViewById(R.id.editText);
        editText.setTypeface(FontHelper.getLight());
        // Plain single-line text input that starts each sentence with a capital letter.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.requestFocus(View.FOCUS_DOWN);

        final TextView send = findViewById(R.id.send);
        send.setTypeface(FontHelper.getBold());
        send.setOnClickListener(v -> onSendClicked(editText, v));

        // Missing string extras come back null. Colors fall back to the theme's highlight and
        // secondary colors, and the mute flags fall back to false.
        _matchId = getIntent().getStringExtra("matchId");
        _opponentUserId = getIntent().getStringExtra("opponentUserid");
        _myAvatarUrl = getIntent().getStringExtra("my-avatar-url");
        _opponentAvatarUrl = getIntent().getStringExtra("opp-avatar-url");
        _myColor = getIntent().getIntExtra("my-color", ThemeHelper.highlightColor);
        _opponentColor = getIntent().getIntExtra("opp-color", ThemeHelper.secondaryColor);
        _muted = getIntent().getBooleanExtra("chatMuted", false);
        _opponentMuted = getIntent().getBooleanExtra("opponentChatMuted", false);

        _adapter = new MessageAdapter();

        if (_matchId == null)
            _matchId = "";

        final ListViewEx listView = findViewById(R.id.list_view);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setBackground(null);
        listView.setAdapter(_adapter);
        // A horizontal drag slides my avatars left and pulls every time label on screen into view.
        // Releasing the drag animates them back to their resting margins.
        listView.setTouchListener(new ListViewEx.TouchListener()
        {
            // Applies one animation frame to a my-message row. The avatar's right margin follows
            // the animated value, and the time label's left margin is the screen width minus that
            // value, so both move together. Layout errors during the animation are swallowed so a
            // recycled or detached view cannot stop it.
            private void updateMargins(View myIcon, View myTime, ValueAnimator animation)
            {
                try
                {
                    Integer value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) myIcon.getLayoutParams();
                    llp.rightMargin = value;
                    myIcon.setLayoutParams(llp);

                    llp = (RelativeLayout.LayoutParams) myTime.getLayoutParams();
                    llp.leftMargin = getScreenWidth() - value;
                    myTime.setLayoutParams(llp);
                }
                catch (Exception ignored) {}
            }

            @Override
            public void onDragStarted(DragInfo dragInfo)
            {
                Log.d(getLogTag(), "ListViewEx.onStartDrag()");
            }

            @Override
            public void onDragEnded(DragInfo dragInfo)
            {
                Log.d(getLogTag(), "ListViewEx.onEndDrag()");

                // Only drags with a positive `startX` moved anything in `onDragMoved`, so only
                // those need to be reset here.
                if (dragInfo.startX > 0)
                {
                    View child;
                    Object tag;
                    // Walks the visible children. `getChildAt` returns null for an index with no
                    // child, and the null check skips it.
                    for (int i = 0; i <= listView.getChildCount(); i++)
                    {
                        child = listView.getChildAt(i);
                        if (child != null)
                        {
                            View myIcon, myTime, opponentTime;
                            tag = child.getTag();
                            if (tag instanceof MyMessageItem)
                            {
                                int[] values = new int[2];
                                myIcon = child.findViewById(R.id.icon);
                                myTime = child.findViewById(R.id.time);
                                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) myIcon.getLayoutParams();
                                // Animates the avatar margin from where the drag left it back to
                                // 8dp over 300ms. Through `updateMargins`, the time label ends at
                                // the screen width minus 8dp.
                                values[0] = llp.rightMargin;
                                values[1] = Utils.dpToPx(8.0);
                                ValueAnimator marginAnimator = ValueAnimator.ofInt(values);
                                marginAnimator.setInterpolator(new DecelerateInterpolator());
                                marginAnimator.addUpdateListener(animation -> updateMargins(myIcon, myTime, animation));
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.setDuration(300);
                                animatorSet.playTogether(marginAnimator);
                                animatorSet.start();
                            }
                            else if (tag instanceof OpponentMessageItem)
                            {
                                opponentTime = child.findViewById(R.id.time);
                                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) opponentTime.getLayoutParams();
                                // The animated value starts at how far the label has been pulled
                                // in and decelerates to 0. A margin of display width minus 0 puts
                                // the opponent's time label back off-screen.
                                ValueAnimator marginAnimator = ValueAnimator.ofInt(Utils.getDisplayWidth() - llp.leftMargin, 0);
                                marginAnimator.setInterpolator(new DecelerateInterpolator());
                                marginAnimator.addUpdateListener(animation -> {
                                    try
                                    {
                                        Integer valueInt = (Integer) animation.getAnimatedValue();
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) opponentTime.getLayoutParams();
                                        lp.leftMargin = Utils.getDisplayWidth() - valueInt;
                                        opponentTime.setLayoutParams(lp);
                                    }
                                    catch (Exception ignored) {}
                                });
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.setDuration(300);
                                animatorSet.playTogether(marginAnimator);
                                animatorSet.start();
                            }
                        }
                    }
                }
            }

            @Override
            public void onDragMoved(DragInfo dragInfo)
            {
                Log.d(getLogTag(), "ListViewEx.onDrag(), dx=" + dragInfo.startX);

                if (dragInfo.startX > 0)
                {
                    // The drag shift is capped at 65dp. At a density of 2, the cap is 130px. A
                    // `startX` of 100 moves rows by 100px, while a `startX` of 300 moves them only
                    // 130px.
                    final int maxMargin = Utils.dpToPx(65.0);
                    for (int i = 0; i <= listView.getChildCount(); i++)
                    {
                        View child = listView.getChildAt(i);
                        if (child != null)
                        {
                            View myIcon, myTime, opponentTime;
                            Object tag = child.getTag();
                            int margin = dragInfo.startX > maxMargin ? maxMargin : dragInfo.startX;
                            if (tag instanceof MyMessageItem)
                            {
                                myIcon = child.findViewById(R.id.icon);
                                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) myIcon.getLayoutParams();
                                llp.rightMargin = margin;
                                myIcon.setLayoutParams(llp);

                                myTime = child.findViewById(R.id.time);
                                llp = (RelativeLayout.LayoutParams) myTime.getLayoutParams();
                                // The time label's left margin is set to the display width minus
                                // the shift, so it appears from the right edge by the same amount
                                // the avatar moves.
                                llp.leftMargin = Utils.getDisplayWidth() - margin;
                                myTime.setLayoutParams(llp);
                            }
                            else if (tag instanceof OpponentMessageItem)
                            {
                                opponentTime = child.findViewById(R.id.time);
                                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) opponentTime.getLayoutParams();
                                llp.leftMargin = Utils.getDisplayWidth() - margin;
                                opponentTime.setLayoutParams(llp);
                            }
                        }
                    }
                }
            }
        });

        // The down-scroll button fades out when the top of the first visible row is at 0, and
        // fades in otherwise. The visibility checks keep a fade from restarting on every scroll
        // event.
        final View scroll = findViewById(R.id.down_scroll);
        listView.setScrollViewListener((scrollView, firstVisibleRow, firstVisibleRowTop, scrollY, oldx) -> {
            if (firstVisibleRowTop == 0)
            {
                if (scroll.getVisibility() != View.GONE)
                    AnimationUtils.fadeOut(scroll);
            }
            else if (scroll.getVisibility() != View.VISIBLE)
                AnimationUtils.fadeIn(scroll);
        });

        final SwipyRefreshLayout swipyRefreshLayout = findViewById(R.id.swipyrefreshlayout);
        // The list can be pulled at both ends. `onRefreshRequested` treats the top and the bottom
        // differently.
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipyRefreshLayout.setOnRefreshListener(this::onRefreshRequested);

        // The first load is a reload, so it chains page requests until a short page arrives.
        loadMessages(true);
    }

    /**
     * A pull at the top resets to offset 0 and reloads only the first page, replacing the list
     * without scrolling. A pull at the bottom uses the number of messages already shown as the
     * offset, so the next page is appended.
     */
    private void onRefreshRequested(SwipyRefreshLayoutDirection direction)
    {
        if (direction == SwipyRefreshLayoutDirection.TOP)
        {
            _pageOffset = 0;
            loadMessages(false);
        }
        else if (direction == SwipyRefreshLayoutDirection.BOTTOM)
        {
            _pageOffset = _adapter.getMessageCount();
            loadMessages(false);
        }
    }

    /**
     * Sends one `ListChat` request for the page at `_pageOffset`. The busy spinner runs from
     * request start until it finishes, and the pull-to-refresh indicator is cleared when it ends.
     * When `reload` is true, a full page triggers another call for the following page. With 250
     * messages, offsets 0, 100 and 200 are fetched, and the 50-message page ends the chain.
     */
    private void loadMessages(final boolean reload)
    {
        final ListChat request = new ListChat(_matchId, _pageOffset, _pageSize, new HttpRequestListener()
        {
            @Override
            public void onRequestFinished(ServerBase request, int result)
            {
                pauseRotation();
                SwipyRefreshLayout refreshLayout = findViewById(R.id.swipyrefreshlayout);
                refreshLayout.setRefreshing(false);

                if (request.isSuccessful())
                {
                    List<ChatObject> chats = ((ListChat) request).getChats();
                    _adapter.setMessages(chats);
                    // Jumps to the last row after a reload or after appending a later page. A top
                    // pull, with offset 0 and no reload, keeps the scroll position.
                    if (reload || _pageOffset != 0)
                        ((ListViewEx) findViewById(R.id.list_view)).setSelection(_adapter.getCount());
                    if (reload && chats.size() == _pageSize)
                    {
                        // Advancing the offset before the recursive call makes the next page
                        // append instead of clearing the list.
                        _pageOffset += _pageSize;
                        loadMessages(reload);
                    }
                }
            }

            @Override
            public void onRequestStarted(ServerBase request)
            {
                resumeRotation();
            }
        });
        RunnableHelper.runInScope(request);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The keyboard is hidden 500ms later on the UI handler. Any failure, such as the view
        // being gone by then, is only logged.
        QuabetraApp.postDelayedToUiHandler(this::hideKeyboard, 500);
    }

    private void hideKeyboard()
    {
        try
        {
            EditText editText = findViewById(R.id.editText);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        catch (Exception ex)
        {
            Debugging.logException(ex);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The soft keyboard is requested 500ms after resume so the input field has time to be
        // ready. Failures are logged, not thrown.
        QuabetraApp.postDelayedToUiHandler(this::showKeyboard, 500);
    }

    private void showKeyboard()
    {
        try
        {
            EditText editText = findViewById(R.id.editText);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, 0);
        }
        catch (Exception ex)
        {
            Debugging.logException(ex);
        }
    }

    /**
     * Opens the chat menu with the current mute state. The chosen item comes back as a resource id
     * in `onMenuItemSelected`.
     */
    private void showChatMenu()
    {
        ChatMenuPopup chatMenuPopup = new ChatMenuPopup(this::onMenuItemSelected);
        chatMenuPopup.setMuted(_muted);

        chatMenuPopup.show(getSupportFragmentManager(), "popup");
    }

    /**
     * The `decline` item shows a notice and copies the transcript. The `positive1` and `negative1`
     * items send `SetChatMute` with true and false. Only after a successful request while the
     * activity is still alive do they update `_muted` and append the returned chat message.
     */
    private void onMenuItemSelected(int resId)
    {
        String title;
        String message;
        switch (resId)
        {
            case R.id.decline:
                title = getString(R.string.copy_conversation);
                message = getString(R.string.chat_transcript_copied);
                showMessage(title, message, getString(R.string.ok), null);
                copyConversation();
                break;
            // This entry only shows an explanation; the mute request itself is sent from
            // positive1; negative1 unmutes.
            case R.id.skip:
                title = getString(R.string.mute_chat);
                message = getString(R.string.block_opponent_chats);
                showMessage(title, message, getString(R.string.ok), null);
                break;
            case R.id.positive1:
                SetChatMute request = new SetChatMute(_matchId, _opponentUserId, true, new HttpRequestListener()
                {
                    @Override
                    public void onRequestFinished(ServerBase request, int result)
                    {
                        if (!isFinishing() && request.isSuccessful())
                        {
                            QuabetraApp.soundHelper.playSound(R.raw.click2);
                            _muted = true;
                            ChatObject chatObject = ((SetChatMute) request).getChat();
                            _adapter.addMessage(chatObject);
                        }
                    }

                    @Override
                    public void onRequestStarted(ServerBase request) {}
                });
                RunnableHelper.runInScope(request);
                break;
            case R.id.negative1:
                SetChatMute requestUn = new SetChatMute(_matchId, _opponentUserId, false, new HttpRequestListener()
                {
                    @Override
                    public void onRequestFinished(ServerBase request, int result)
                    {
                        if (!isFinishing() && request.isSuccessful())
                        {
                            QuabetraApp.soundHelper.playSound(R.raw.click2);
                            _muted = false;
                            ChatObject chatObject = ((SetChatMute) request).getChat();
                            _adapter.addMessage(chatObject);
                        }
                    }

                    @Override
                    public void onRequestStarted(ServerBase request) {}
                });
                RunnableHelper.runInScope(requestUn);
                break;
        }
    }

    /**
     * Builds the transcript from message rows only, skipping date headers. Each entry has the form
     * "userName: text - E, MMM d, h:mm a", and entries are separated by a blank line. Nothing is
     * put on the clipboard when there are no messages.
     */
    private void copyConversation()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d, h:mm a", Locale.US);
        StringBuilder sb = new StringBuilder();
        int count = _adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            Object listItem = _adapter.getItem(i);
            ChatObject chatObject;
            if (listItem instanceof MyMessageItem)
                chatObject = ((MyMessageItem) listItem).chatObject;
            else if (listItem instanceof OpponentMessageItem)
                chatObject = ((OpponentMessageItem) listItem).chatObject;
            else
                chatObject = null;

            if (chatObject != null)
            {
                if (sb.length() > 0)
                    sb.append("\n\n");

                Date date = Utils.parseDate(chatObject.dateSent);
                sb.append(chatObject.userName);
                sb.append(": ");
                sb.append(chatObject.chatText);
                sb.append(" - ");
                sb.append(sdf.format(date));
            }
        }

        if (sb.length() > 0)
        {
            // Copy to Clipboard

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Letterpress Chat Conversation", sb.toString());
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Sending is refused with a notice if either side has muted the chat; this user's own mute is
     * checked first. Empty input sends nothing. A successful send plays a click, logs an analytics
     * event and appends the returned message.
     */
    private void onSendClicked(EditText editText, View view)
    {
        if (_muted)
        {
            String title = getString(R.string.chat);
            String message = getString(R.string.chat_is_muted);
            showMessage(title, message, getString(R.string.ok), null);
            return;
        }
        if (_opponentMuted)
        {
            String title = getString(R.string.chat);
            String message = getString(R.string.opponent_chat_is_muted);
            showMessage(title, message, getString(R.string.ok), null);
            return;
        }

        if (editText.getText().length() > 0)
        {
            SendChatMessage request = new SendChatMessage(_matchId, editText.getText().toString(),
                    new HttpRequestListener()
                    {
                        @Override
                        public void onRequestFinished(ServerBase request, int result)
                        {
                            if (request.isSuccessful())
                            {
                                QuabetraApp.soundHelper.playSound(R.raw.click2);

                                QuabetraApp.sendAnalyticsEvent("ChatSent", null);

                                ChatObject chatObject = ((SendChatMessage) request).getChat();
                                _adapter.addMessage(chatObject);
                            }
                        }

                        @Override
                        public void onRequestStarted(ServerBase request)
                        {
                            // The input is cleared in onRequestStarted, outside the success
                            // branch.
                            editText.setText("");
                        }
                    });
            RunnableHelper.runInScope(request);
        }
    }

    private void onBackClicked(View view)
    {
        QuabetraApp.soundHelper.stopAll();
        // The transition override comes right after `finish` so the slide animation replaces the
        // default exit animation.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        QuabetraApp.soundHelper.playSound(R.raw.back_button);
    }

    private void onMenuClicked(View view)
    {
        showChatMenu();
    }

    /**
     * This method is empty here, so on releases before API 31 the hide calls in updateNavigation
     * and onSystemUiVisibilityChanged leave the bars as they are.
     */
    @Override
    protected void hideSystemUi()
    {
    }

    /**
     * Solid rectangle with 4dp rounded corners in the given color, used behind the message input
     * field.
     */
    private Drawable createRoundedBackground(int color)
    {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(Utils.dpToPx(4.0));
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    @Override
    protected void applyThemeBackground()
    {
        // Recolors the title, input field, send button, back and menu icons, and the header
        // divider for the current theme. It runs from `onCreate` before any listeners are set.
        super.applyThemeBackground();

        TextView textView = findViewById(R.id.title);
        textView.setTextColor(ThemeHelper.accentColor);
        textView = findViewById(R.id.editText);
        textView.setTextColor(ThemeHelper.accentColor);
        textView = findViewById(R.id.send);
        textView.setTextColor(ThemeHelper.accentColor);
        ColorStateList colorStateList = ThemeHelper.getButtonColorStateList();
        // This color state list replaces the accent color set just above, so the send button's
        // color follows its pressed and enabled states.
        textView.setTextColor(colorStateList);
        textView.setBackgroundResource(ThemeHelper.tileResId);

        ImageView imageView = findViewById(R.id.back);
        imageView.setColorFilter(ThemeHelper.accentColor);
        imageView = findViewById(R.id.menu);
        imageView.setColorFilter(ThemeHelper.accentColor);

        final View editText = findViewById(R.id.editText);
        editText.setBackground(createRoundedBackground(ThemeHelper.primaryColor));

        if (ThemeHelper.isDarkTheme())
        {
            View view = findViewById(R.id.dateheader_divider);
            // The divider is white at alpha 0x22 on a dark theme and black at alpha 0x22 on a
            // light one, so it is faint on either background.
            view.setBackgroundColor(Color.argb(0x22, 0xff, 0xff, 0xff));
        }
        else
        {
            View view = findViewById(R.id.dateheader_divider);
            view.setBackgroundColor(Color.argb(0x22, 0x00, 0x00, 0x00));
        }
    }

    /**
     * A new-message broadcast for this match fetches messages past the ones already shown and
     * appends them. It returns true to mark the broadcast as consumed. A broadcast for another
     * match returns false, and other actions go to the base class.
     */
    @Override
    protected boolean handleBroadcast(Intent intent)
    {
        final String action = intent.getAction();
        if ("com.quabetra.letterpress.new_chat_message".equals(action))
        {
            final String matchId = intent.getStringExtra("matchid");
            // `_matchId` is never null here, and the empty check rejects broadcasts that carry no
            // match id.
            if (!TextUtils.isEmpty(matchId) && _matchId.equals(matchId))
            {
                final int notificationType = intent.getIntExtra("notificationType", 0);
                if (notificationType == 113)
                {
                    _opponentMuted = !_opponentMuted;
                }

                _pageOffset = _adapter.getMessageCount();
                loadMessages(false);
                return true;
            }

            return false;
        }

        return super.handleBroadcast(intent);
    }

    @Override
    protected void addActions(IntentFilter intentFilter)
    {
        super.addActions(intentFilter);

        // Registers the new-message action so `handleBroadcast` receives it while this activity
        // listens.
        intentFilter.addAction("com.quabetra.letterpress.new_chat_message");
    }

    /**
     * On API levels above R, the window insets controller shows or hides both bars, and the root
     * padding gets `systemInsetsTop` plus the keyboard-aware bottom inset. On older releases,
     * system UI visibility flags are used instead, with a listener that reacts whenever the bars
     * reappear.
     */
    @Override
    public void updateNavigation(final boolean statusBarEnabled)
    {
        Debugging.log(getLogTag(), "updateNavigation() statusBarEnabled=" + statusBarEnabled);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            View rootLayout = findViewById(R.id.root_layout);
            rootLayout.setFitsSystemWindows(statusBarEnabled);
            // Replaces the listener set in `onCreate` with one that also pads the top by
            // `systemInsetsTop`.
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
                final int bottomInset = Math.max(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                v.setPadding(0, systemInsetsTop, 0, bottomInset);
                return insets;
            });

            if (!statusBarEnabled)
            {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                final WindowInsetsController insetsController = getWindow().getInsetsController();
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                // The hide is posted to the root view so it runs in a later message on the UI
                // thread, after the insets and behavior changes above are in place.
                rootLayout.post(() -> hideSystemBars(insetsController));
            }
            else
                getWindow().getInsetsController().show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());

            return;
        }

        final View decorView = getWindow().getDecorView();
        if (statusBarEnabled)
        {
            // Clearing every visibility flag shows the status and navigation bars.
            decorView.setSystemUiVisibility(0);
        }
        else
        {
            hideSystemUi();
        }

        decorView.setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChanged(statusBarEnabled, visibility));
    }

    private void onSystemUiVisibilityChanged(final boolean statusBarEnabled, int visibility)
    {
        // Bars came back while they should stay hidden
        boolean barsVisible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
        if (barsVisible && !statusBarEnabled)
            hideSystemUi();
    }

    /**
     * Hides the status and navigation bars. Because of the swipe behavior set in
     * `updateNavigation`, a swipe from the edge shows them only briefly.
     */
    private void hideSystemBars(final WindowInsetsController insetsController)
    {
        Debugging.log(getLogTag(), "updateNavigation() hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars())");
        insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
    }

    private int getMyColor()
    {
        return _myColor;
    }

    private String getMyAvatarUrl()
    {
        return _myAvatarUrl;
    }

    private int getOpponentColor()
    {
        return _opponentColor;
    }

    private String getOpponentAvatarUrl()
    {
        return _opponentAvatarUrl;
    }

    private String getLastSenderId()
    {
        return _lastSenderId;
    }

    private void setLastSenderId(String id)
    {
        _lastSenderId = id;
    }
}
