/*
 * Drives a user profile screen. It inflates the layout, wires click handlers, switches two view
 * groups according to login state, and shows either a buy-membership entry or the membership
 * expiry. Account data is read from EmojiDataLayer, and membership and relation data from
 * VipRepository, each from cache with network refetches; membership results go through
 * updateVipBlock, which posts its view changes to the main thread. An EventBus listener,
 * registered in initFragment and unregistered in onDestroy, reloads the blocks on user-info,
 * membership, goods and log-off events. Most actions pass a login gate before opening another
 * fragment keyed by fragmentId, which is kept across recreation in the saved-instance bundle.
 */
package app.receive;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.WalletFragment;
import app.editor.ClipboardUtils;
import app.editor.ToastUtils;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import app.goods.list.GoodsListLauncher;
import app.goods.ui.FavoriteFragmentLauncher;
import app.goods.ui.MyShareFragmentLauncher;
import app.goods.ui.SearchFragmentKt;
import app.goods.ui.ShareRecordFragmentLauncher;

import com.elrirel.ActivityResultListener;

import callback.ActionHandler;
import callback.ResultCallback;

import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.data.UserRelationsData;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.LogUtil;
import com.elrirel.utils.SerializationUtils;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.TimeFormatUtils;

import restype.ResTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import layout.user.UserVipStatus;

import app.dialog.ActionMenu;
import app.dialog.DialogActionItem;
import app.dialog.LoadingDialog;
import receive.VipRepository;

/**
 * The view fields below are assigned by findViews during onCreateView, so any method that touches
 * them needs the view to have been created first.
 */
public class UserPageFragment extends Fragment implements ActivityResultListener{
    public ImageView avatarView;
    public TextView uidView;
    public ViewGroup buyVipContainer;
    public TextView vipExpireView;

    public boolean refreshing=false;
    /**
     * Captured from the inflated view in onCreateView and initFragment; the getContext override
     * returns this field.
     */
    public Context context;
    /**
     * Fallback host for getHostActivity when getActivity() returns null; the show* launchers also
     * use it directly.
     */
    public FragmentActivity activity;
    /**
     * Two constraint-layout Groups whose visibility is switched as a pair by updateLoginState and
     * showLoggedInBlock, one shown while the other is hidden.
     */
    public Group unloginBlock;
    public Group loginBlock;
    /**
     * No-arg constructor for framework re-creation; fragmentId then comes from the saved bundle in
     * onCreate.
     */
    public UserPageFragment(){
    }
    /**
     * The id is passed on to the dialogs and launchers this page opens.
     */
    public UserPageFragment(int id){
        fragmentId=id;
    }
    public  int fragmentId;
    /**
     * A single listener is registered for five keys in initFragment and branches on the key
     * string, so these literals must match the ones given to EventBus.register or the branch never
     * runs.
     */
    public EventBus.EventCallback userInfoListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(String key, Map<String, Object> args) {
            // reloadUserBlock changes view visibility, so it is posted to the main thread instead
            // of running on whatever thread delivered the event.
            if("UserInfoChangedNotification".equals(key)){
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        reloadUserBlock();
                    }
                });
            }else if("VipStatusChanged".equals(key)){
                // A missing "value" entry gives null and the event is ignored; a value of another
                // type throws ClassCastException at this cast.
                UserVipStatus status= (UserVipStatus) args.get("value");
                if(status!=null){
                    // runAsync is enough here because updateVipBlock itself posts its view work to
                    // the main thread.
                    ThreadUtils.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            updateVipBlock(status);
                        }
                    });
                }

            }else if("GoodsUpdated".equals(key)){
                String verifyId = (String) args.get("verifyid");
                // Only goods updates tagged with this verify id carry a membership status (under
                // "status"); any other goods update is ignored.
                if("membershipverifyid".equals(verifyId)){
                    UserVipStatus status= (UserVipStatus) args.get("status");
                    if(status!=null){
                        ThreadUtils.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                updateVipBlock(status);
                            }
                        });
                    }
                }
            }else if("UserRelationArriveFromNetWork".equals(key)){
            }else if("UserLogOff".equals(key)){
                // Runs the same method that updateLoginState uses when isLoggedIn() is true:
                // unloginBlock becomes visible, loginBlock is hidden, and both membership views
                // are removed.
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showLoggedInBlock();
                    }
                });
            }
        }
    };
    public interface RelationMarker{

    }

    /**
     * Returns the context taken from the inflated view, not the host's. It is null until
     * onCreateView, and the Toast and string lookups in ensureRelations and showAccountMenu depend
     * on it.
     */
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores fragmentId after recreation, when the no-arg constructor has left it at 0.
        if(savedInstanceState!=null){
            int id=savedInstanceState.getInt("fragid",0);
            // A saved 0, which is also the getInt default for a missing key, counts as absent, so
            // an id already set is not overwritten with 0.
            if(id!=0){
                fragmentId=id;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_user_page,container,false);
        context=view.getContext();
        initFragment(super.getActivity(),view);
        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Counterpart of the EventBus.register calls in initFragment, passing the same listener
        // object.
        EventBus.unregister(userInfoListener);
    }

    /**
     * Runs each time the page comes to the foreground. It re-derives the login blocks, forces a
     * network refresh of membership, and fetches relations only when none are cached, because
     * false means no forced fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLoginState();
        refreshVipStatus(true);
        refreshMasterRelation(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.error("user_page","onSaveinst");
        // The key "fragid" must match the one read in onCreate.
        outState.putInt("fragid",fragmentId);
    }

    /**
     * Loads the cached user's avatar through MyImageManage's token loader and does nothing when no
     * user info is cached. Failures and progress are ignored, so the previous image stays in
     * place.
     */
    public void refreshAvatar(){
        TYUserPublicInfo info= EmojiDataLayer.getInstance().getUserPublicInfo();
        if(info!=null){
            MyImageManage.getInstance().loadImageWithToken(info.userImageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                @Override
                public void onFinish(String url, String localFile, Drawable drawable) {
                    avatarView.setImageDrawable(drawable);
                }

                @Override
                public void onFailed(String url, Exception e, Drawable drawable) {}

                @Override
                public void onProgress(String url, float progress) {

                }
            });
        }
    }
    /**
     * Fetches from the network when no status is cached or when fetchFromNet is true. With a
     * cached status and false it does nothing, leaving the view as it is. For example,
     * refreshVipStatus(false) with a cached status makes no call, while refreshVipStatus(true)
     * fetches and on success calls updateVipBlock(result.value). Failures are silent.
     */
    public void refreshVipStatus(boolean fetchFromNet){
        UserVipStatus status=VipRepository.getMembershipStatus();
        if(status==null || fetchFromNet){
            VipRepository.fetchMembershipStatus(true, new VipRepository.ResultCallback<MyHttpReturnValue<UserVipStatus>>() {
                @Override
                public void onSuccess(MyHttpReturnValue<UserVipStatus> result) {
                    // result.value may be null, and updateVipBlock treats null as no membership,
                    // showing the buy entry.
                    updateVipBlock(result.value);
                }

                @Override
                public void onFail(TYJsonStatusRes failedRes) {

                }
            });
        }
    }
    /**
     * Looks up the views and installs the fixed click handlers. It must run after inflation and
     * before anything else reads the view fields.
     */
    public void findViews(View v){
        avatarView=v.findViewById(R.id.login_userPic);
        uidView=v.findViewById(R.id.login_uid);
        unloginBlock=v.findViewById(R.id.unlogin_userblock);
        vipExpireView= v.findViewById(R.id.vip_expire_time);
        loginBlock=v.findViewById(R.id.loginblock);
        buyVipContainer= v.findViewById(R.id.buyvipcontainer);
        v.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsClicked();
            }
        });
        buyVipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyVipClick();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountMenu();
            }
        });
        // Order matters: updateLoginState reads the groups, uidView, avatarView, vipExpireView and
        // buyVipContainer, all of which are assigned above.
        bindUnloginViews(v);
        updateLoginState();
        bindClickListeners(v);
    }
    /**
     * Both the avatar and the id text in unloginBlock start the login dialog with no follow-up
     * action.
     */
    public void bindUnloginViews(View v){
        ((ImageView)v.findViewById(R.id.unlogin_userPic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireLogin();
            }
        });
        ((TextView)v.findViewById(R.id.unlogin_id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireLogin();
            }
        });


    }

    /**
     * Delegates to the shared data layer; the page keeps no login flag of its own, so each check
     * reads the current value.
     */
    public boolean isLoggedIn()
    {
        return EmojiDataLayer.getInstance().isUserLoggedIn();
    }


    /**
     * Runs doAfterGetRelations once relations are available. That happens right away when
     * relations are cached and forceFetch is false, or otherwise after a successful fetch for the
     * cached user's id. The callback runs on whatever thread VipRepository reports success on, so
     * callers that touch views post to the main thread themselves. On failure, or with no cached
     * user, it only dismisses a pending loading dialog and the callback never runs.
     */
    public void ensureRelations(boolean forceFetch, Runnable doAfterGetRelations){
        UserRelationsData relationsData=VipRepository.loadUserRelations();
        if(relationsData==null || forceFetch){
            TYUserPublicInfo userPublicInfo=EmojiDataLayer.getInstance().getUserPublicInfo();
            if(userPublicInfo!=null){
                // The fetched result is not passed to doAfterGetRelations; onMasterClick re-reads
                // the relations through loadUserRelations inside its callback.
                VipRepository.fetchUserRelations(userPublicInfo.userId, new VipRepository.ResultCallback<MyHttpReturnValue<UserRelationsData>>() {
                    @Override
                    public void onSuccess(MyHttpReturnValue<UserRelationsData> result) {
                        if(doAfterGetRelations!=null){
                            doAfterGetRelations.run();
                        }
                    }

                    @Override
                    public void onFail(TYJsonStatusRes failedRes) {
                        String desc=failedRes.statusdesc;
                        dismissRelationsLoading();
                        // A status description of "UserCancel" suppresses the toast. Any other
                        // description, including null, shows the failure string with failedRes
                        // appended.
                        if(desc==null || !desc.equals("UserCancel")){
                            Toast.makeText(getContext(),getContext().getString(R.string.failedtogetuserrelation)+failedRes.toString() ,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                // Without a cached user there is no id to fetch with, so only the loading dialog
                // is closed and doAfterGetRelations is dropped.
                dismissRelationsLoading();
            }
        }else{
            if(doAfterGetRelations!=null){
                doAfterGetRelations.run();
            }
        }
    }
    /**
     * When isLoggedIn() is true it delegates to showLoggedInBlock. Otherwise it hides unloginBlock
     * with GONE, shows loginBlock, fills the user views from cache, and refreshes membership.
     */
    public void updateLoginState(){
        if(isLoggedIn()){
            showLoggedInBlock();
        }else{
            unloginBlock.setVisibility(View.GONE);
            loginBlock.setVisibility(View.VISIBLE);
            refreshLoginView();
            // refreshLoginView has already started a membership fetch; with false, this call adds
            // a second fetch only when no status is cached.
            refreshVipStatus(false);
        }
    }

    /**
     * Captures context and activity, wires the views, then subscribes the listener to five event
     * keys. User info for the avatar is read only when isLoggedIn() is false, and refreshAvatar
     * runs only if that read returned non-null; when logged in, this step is skipped.
     */
    public void initFragment(FragmentActivity activity, View root){
        this.context= root.getContext();
        this.activity=activity;
        TYUserPublicInfo userPublicInfo = null;
        if(!isLoggedIn()){
            userPublicInfo=EmojiDataLayer.getInstance().getUserPublicInfo();
        }
        // setupLayout is an empty hook that runs before findViews, so an override sees the
        // inflated but still unwired layout.
        setupLayout(root);
        findViews(root);
        EventBus.register("UserInfoChangedNotification",userInfoListener);
        EventBus.register("VipStatusChanged",userInfoListener);
        EventBus.register("GoodsUpdated",userInfoListener);
        EventBus.register("UserRelationArriveFromNetWork",userInfoListener);
        EventBus.register("UserLogOff",userInfoListener);

        if(userPublicInfo !=null){
            refreshAvatar();
        }
    }



    public void setupLayout(View root) {

    }
    /**
     * Entry point used by SwitchAccountCallback; it has the same effect as reloadUserBlock.
     */
    public  void refreshUser(){
        reloadUserBlock();
    }
    /**
     * Fills the user views from cached data first (avatar, nickname, cached membership) so the
     * page shows something at once. It then starts network refreshes of relations, skipped when
     * MySetting.isGplayBuild() is true, and of membership.
     */
    public void refreshLoginView(){
        refreshAvatar();
        TYUserPublicInfo userPublicInfo=EmojiDataLayer.getInstance().getUserPublicInfo();
        if(userPublicInfo!=null){
            uidView.setText(userPublicInfo.nickName);
        }
        UserVipStatus vipStatus=VipRepository.getMembershipStatus();
        updateVipBlock(vipStatus);
        // Tapping the nickname copies the full cached user info, serialized to JSON, to the
        // clipboard. It re-reads the info at click time rather than using the value read above,
        // and does nothing if none is cached.
        uidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TYUserPublicInfo userPublicInfo=EmojiDataLayer.getInstance().getUserPublicInfo();
                if(userPublicInfo!=null){
                    ClipboardUtils.copyText(getContext(),SerializationUtils.toJsonString(userPublicInfo));
                    ToastUtils.showShortRes(getContext(),R.string.copytoclipboard);
                }
            }
        });
        if(!MySetting.isGplayBuild()){
            refreshMasterRelation(false);
        }

        // Refetches membership from the network whatever the cache holds; failures are silent and
        // leave the cached view unchanged.
        VipRepository.fetchMembershipStatus(true, new VipRepository.ResultCallback<MyHttpReturnValue<UserVipStatus>>() {
            @Override
            public void onSuccess(MyHttpReturnValue<UserVipStatus> result) {
                updateVipBlock(result.value);
            }

            @Override
            public void onFail(TYJsonStatusRes failedRes) {

            }
        });
    }
    /**
     * Prefers the attached activity and falls back to the one cached in initFragment when
     * getActivity() is null, so launches from late callbacks still find a fragment manager.
     */
    public FragmentActivity getHostActivity(){
        if(super.getActivity()!=null){
            return super.getActivity();
        }else{
            return activity;
        }
    }

    public void reloadUserBlock() {
        updateLoginState();
    }

    /**
     * INVISIBLE keeps loginBlock's space in the layout, while GONE removes both membership views
     * from it.
     */
    public void showLoggedInBlock() {
        unloginBlock.setVisibility(View.VISIBLE);
        loginBlock.setVisibility(View.INVISIBLE);
        vipExpireView.setVisibility(View.GONE);
        buyVipContainer.setVisibility(View.GONE);
    }

    /**
     * Fetches relations (forced when b is true) with an empty follow-up, so only the fetch itself
     * and its failure toast have an effect.
     */
    public void refreshMasterRelation(boolean b) {
        ensureRelations(b, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Drops any call made within 1000 ms of the last accepted one. For example, if a call was
     * accepted at t=5000, a call at t=5800 returns silently and one at t=6000 is accepted, because
     * 1000 is not below 1000. When isLoggedIn() is true the call goes through
     * UserInfoDialog.ensureLogin with a LoginThenCallback; otherwise doNext runs at once on the
     * caller's thread.
     */
    public void checkLoginThrottled(final Runnable doNext) {
        long current=System.currentTimeMillis();
        final long lastClick=lastClickTime;
        if(current-lastClick<1_000L){
            return ;
        }
        // The timestamp is set before the login check, so a call that goes on to the dialog still
        // blocks repeats for one second.
        lastClickTime=System.currentTimeMillis();

        // On this route doNext runs only if LoginThenCallback finds isLoggedIn() false once the
        // dialog reports back.
        if(isLoggedIn()) {
            UserInfoDialog.INSTANCE.ensureLogin(fragmentId,getHostActivity().getSupportFragmentManager(), new LoginThenCallback(this,doNext));
            return;
        }

        doNext.run();
    }

    /**
     * Epoch milliseconds of the last accepted checkLoginThrottled call. It starts at 0, so the
     * first call passes the throttle.
     */
    public long lastClickTime;
    /**
     * On the main thread it reloads the page's blocks, then runs after only if page.isLoggedIn()
     * is false at that moment. The data argument is not read.
     */
    public static class LoginThenCallback implements ResultCallback<TYUserPublicInfo>{
        public final UserPageFragment page;
        public final Runnable after;

        public LoginThenCallback(UserPageFragment page,Runnable after) {
            this.page=page;
            this.after=after;
        }

        @Override
        public void onResult(final TYUserPublicInfo data) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    page.reloadUserBlock();
                    if(!page.isLoggedIn()){
                        after.run();
                    }
                }
            });
        }
    }
    /**
     * Like LoginThenCallback, but after runs whatever the login state once reloadUserBlock is
     * done, and a null after is allowed (requireLogin passes null).
     */
    public static class LoginCallback implements ResultCallback<TYUserPublicInfo>{
        public final UserPageFragment page;
        public final Runnable after;

        public LoginCallback(UserPageFragment page, Runnable after) {
            this.page=page;
            this.after=after;
        }

        @Override
        public void onResult(final TYUserPublicInfo data) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    page.reloadUserBlock();
                    if(after!=null)
                        after.run();
                }
            });
        }
    }

    public void requireLogin() {
        loginThen(null);
    }

    /**
     * doThen runs on the main thread once the dialog reports a result, with no check of login
     * state.
     */
    public void loginThen(final Runnable doThen ) {
        UserInfoDialog.INSTANCE.ensureLogin(
                fragmentId,getHostActivity().getSupportFragmentManager(),new LoginCallback(this,doThen));
    }

    /**
     * Throttled launch of the profile fragment, using user info read when the runnable runs; that
     * info is null if no user is cached.
     */
    public void openEditProfile() {
        final Runnable showUserInfo=new Runnable() {
            @Override
            public void run() {
                TYUserPublicInfo userPublicInfo=EmojiDataLayer.getInstance().getUserPublicInfo();
                UserInfoFragment.show3(getHostActivity().getSupportFragmentManager(),userPublicInfo,fragmentId);
            }
        };
        final Runnable doNext=showUserInfo;
        checkLoginThrottled(doNext);
    }


    /**
     * Loading dialog shown by onMasterClick while relations load. The failure paths of
     * ensureRelations close it through dismissRelationsLoading, and it is null when nothing is
     * pending.
     */
    private LoadingDialog relationsLoadingDialog;

    /**
     * The field is cleared before posting, so a second call finds null and does not dismiss again.
     * The dismiss itself is posted to the main thread so this method can be called from any
     * thread.
     */
    private void dismissRelationsLoading(){
        final LoadingDialog dialog=relationsLoadingDialog;
        relationsLoadingDialog=null;
        if(dialog!=null){
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Asks UserInfoDialog.ensureMaster and acts only when the first result is true. If the cached
     * relations have a bound master, it opens MasterProfileFragment at once. Otherwise it shows a
     * loading dialog, force-fetches the relations and, on success, checks again, opening the
     * profile or showing the R.string.nomaster toast.
     */
    public void onMasterClick(){
        UserInfoDialog.INSTANCE.ensureMaster(
                fragmentId,getFragmentManager(),
                new ActionHandler<Boolean, TYUserPublicInfo>() {
                    @Override
                    public void handle(Boolean val1,TYUserPublicInfo val2) {
                        // Unboxing means a null val1 throws NullPointerException, while false does
                        // nothing.
                        if(val1){
                            UserRelationsData relationsData=VipRepository.loadUserRelations();
                            if(hasMasterBinding()){
                                MasterProfileFragment.newInstance(getHostActivity().getSupportFragmentManager(),fragmentId,relationsData);
                            }else{
                                final LoadingDialog loadingDialog=new LoadingDialog(context);
                                loadingDialog.setMessage(LoadingDialog.MESSAGE_LOADING);
                                loadingDialog.show();
                                // Stored so the failure path of ensureRelations can close it
                                // through dismissRelationsLoading.
                                relationsLoadingDialog=loadingDialog;
                                ensureRelations(true, new Runnable() {
                                    @Override
                                    public void run() {
                                        ThreadUtils.runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The dialog is dismissed here on success; on
                                                // failure ensureRelations toasts and dismisses
                                                // it.
                                                loadingDialog.dismiss();
                                                // Clearing the field keeps a later
                                                // dismissRelationsLoading from dismissing this
                                                // finished dialog again.
                                                relationsLoadingDialog=null;
                                                // Re-read after the fetch, because the value
                                                // captured before it may predate the refresh.
                                                UserRelationsData relationsData = VipRepository.loadUserRelations();
                                                if(hasMasterBinding()){
                                                    MasterProfileFragment.newInstance(getHostActivity().getSupportFragmentManager(),fragmentId,relationsData);
                                                }else{
                                                    ToastUtils.showShortRes(context, R.string.nomaster);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * True only when cached relations exist, carry master info, and that master's userId is
     * neither null nor empty as judged by TextUtils.isEmpty.
     */
    private boolean hasMasterBinding() {
        UserRelationsData data = VipRepository.loadUserRelations();
        return  data != null && data.masterPublicInfo != null && !TextUtils.isEmpty(data.masterPublicInfo.userId);
    }

    //settings
    public void onSettingsClicked() {
    }

    public void onBuyVipClick() {
        openVipPage();
    }

    /**
     * Throttled, login-gated launch of BuyVipFragment, using user info read when the runnable
     * runs.
     */
    public void openVipPage() {
        final Runnable showVip=new Runnable() {
            @Override
            public void run() {
                TYUserPublicInfo userPublicInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
                BuyVipFragment.newInstance(getHostActivity().getSupportFragmentManager(),fragmentId,userPublicInfo);
            }
        };

        checkLoginThrottled(showVip);
    }

    /**
     * Passes only the current user id, read when the runnable runs.
     */
    public void openAppetice(){
        final Runnable doNext=new Runnable() {
            @Override
            public void run() {
                String userId=EmojiDataLayer.getInstance().getCurrentUserId();
                ApprenticeListFragment.newInstance(getHostActivity().getSupportFragmentManager(),fragmentId,userId);
            }
        };
        checkLoginThrottled(doNext);
    }

    public void openMoney() {
        final Runnable doNext=new Runnable() {
            @Override
            public void run() {
                TYUserPublicInfo userPublicInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
                WalletFragment.newInstance(getHostActivity().getSupportFragmentManager(),fragmentId,userPublicInfo);
            }
        };
        checkLoginThrottled(doNext);
    }
    /**
     * A menu with two items: switch account runs a SwitchAccountTask, which refreshes this page
     * when done, and edit profile goes through the throttle in openEditProfile.
     */
    public void showAccountMenu(){

        List<DialogActionItem> items=new ArrayList<>();
        items.add(new DialogActionItem(context.getString(R.string.switch_account),new SwitchAccountTask(this),false));
        items.add(new DialogActionItem(context.getString(R.string.modify_profile), new Runnable() {
            @Override
            public void run() {
                openEditProfile();
            }
        },false));
        ActionMenu actionMenu=new ActionMenu(getContext(),items);
        actionMenu.show();
    }

    /**
     * Can be called from any thread because the view changes are posted to the main thread. A null
     * or invalid status shows the buy entry and hides the expiry text; a valid one does the
     * reverse and fills in the expiry.
     */
    public void updateVipBlock(final UserVipStatus value) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if(value==null || !value.isValid()){
                    buyVipContainer.setVisibility(View.VISIBLE);
                    vipExpireView.setVisibility(View.GONE);
                }else{
                    buyVipContainer.setVisibility(View.GONE);
                    vipExpireView.setVisibility(View.VISIBLE);
                    showVipExpire(value);
                }
            }
        });
    }
    /**
     * A lifetime membership shows a fixed string with no date. Any other shows the
     * R.string.me_vipexpire prefix followed by TimeFormatUtils.formatDate of the expiry date.
     * getString needs the fragment to be attached.
     */
    public void showVipExpire(UserVipStatus status){
        if(status.isLifeTime()){
            vipExpireView.setText(R.string.me_lifetime);
            return ;
        }
        String text=getString(R.string.me_vipexpire)+ TimeFormatUtils.formatDate(status.getExpiredDate());
        vipExpireView.setText(text);
    }

    /**
     * Starts the VIEW intent only when some activity resolves it. Any exception from resolving or
     * starting it is swallowed, so the user sees nothing in that case.
     */
    public void openHelp() {
        Uri uri = Uri.parse("http://www.appsite.example/Memberhelp/help.html");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        try {

            Intent browseIntent=intent;
            if(browseIntent.resolveActivity(getContext().getPackageManager())!=null){
                getHostActivity().startActivity(browseIntent);
            }
        }catch (Exception e){

        }
    }

    /**
     * The login-gated launchers share one pattern: UserInfoDialog.ensureLogin with the activity
     * cached in initFragment, then a launch once a result arrives. This one and the others except
     * showPromote ignore data and launch even when it is null.
     */
    private void showPublish(){
        UserInfoDialog.INSTANCE.ensureLogin(fragmentId,activity.getSupportFragmentManager(), new ResultCallback<TYUserPublicInfo>() {
            @Override
            public void onResult(TYUserPublicInfo data) {
                // getString here needs the fragment to still be attached when the login result
                // arrives.
                String title=getString( R.string.tab_onsell);
                GoodsListLauncher.showGoods(fragmentId,activity,ResTypes.getOnSell(),title);
            }
        });
    }

    private void showPurchases(){
        UserInfoDialog.INSTANCE.ensureLogin(fragmentId,activity.getSupportFragmentManager(), new ResultCallback<TYUserPublicInfo>() {
            @Override
            public void onResult(TYUserPublicInfo data) {
                SearchFragmentKt.addSearchFragment(activity,fragmentId);
            }
        });
    }


    private void showFavorites(){
        UserInfoDialog.INSTANCE.ensureLogin(fragmentId,activity.getSupportFragmentManager(), new ResultCallback<TYUserPublicInfo>() {
            @Override
            public void onResult(TYUserPublicInfo data) {
                FavoriteFragmentLauncher.showFavoriteList(activity,fragmentId);
            }
        });
    }


    /**
     * Needs data.userId, so a null result opens nothing; it uses getHostActivity rather than the
     * cached activity.
     */
    private void showPromote() {
        UserInfoDialog.INSTANCE.ensureLogin(fragmentId,activity.getSupportFragmentManager(), new ResultCallback<TYUserPublicInfo>() {
            @Override
            public void onResult(TYUserPublicInfo data) {
                if(data!=null){
                    MasterBindLauncher.show(getHostActivity().getSupportFragmentManager(),fragmentId,data.userId);
                }

            }
        });
    }

    private void showMyShares(){
        UserInfoDialog.INSTANCE.ensureLogin(fragmentId,activity.getSupportFragmentManager(), new ResultCallback<TYUserPublicInfo>() {
            @Override
            public void onResult(TYUserPublicInfo data) {
                MyShareFragmentLauncher.showMyShares(activity,fragmentId);
            }
        });
    }

    private void showShare(){
        UserInfoDialog.INSTANCE.ensureLogin(fragmentId,activity.getSupportFragmentManager(), new ResultCallback<TYUserPublicInfo>() {
            @Override
            public void onResult(TYUserPublicInfo data) {
                ShareRecordFragmentLauncher.showShareRecords(fragmentId,activity);
            }
        });
    }


    /**
     * Wires the menu rows. When MySetting.isGplayBuild() is true, the master, apprentice,
     * share-record and promote rows get no listener and are hidden with GONE; the other rows are
     * wired in both cases.
     */
    public void bindClickListeners(View v) {
        v.findViewById(R.id.edit_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditProfile();
            }
        });
        View myMaster=v.findViewById(R.id.mymaster_container);
        View myApprentice=v.findViewById(R.id.my_appetice_container);
        View myMoney=v.findViewById(R.id.money_container);
        View myShare=v.findViewById(R.id.share_container);
        View vipPromote=v.findViewById(R.id.vip_promote_container);
        myMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoney();
            }
        });

        if(!MySetting.isGplayBuild()){
            myMaster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMasterClick();
                }
            });
            myApprentice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppetice();
                }
            });
            myShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare();
                }
            });
            vipPromote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPromote();
                }
            });
        }else{
            myMaster.setVisibility(View.GONE);
            myApprentice.setVisibility(View.GONE);
            myShare.setVisibility(View.GONE);
            vipPromote.setVisibility(View.GONE);
        }

        v.findViewById(R.id.vip_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVipPage();
            }
        });

        v.findViewById(R.id.send_res_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getActivity() directly rather than getHostActivity, so the fragment must be
                // attached when the row is clicked.
                PickerConfig.show(getActivity().getSupportFragmentManager(),fragmentId);
            }
        });
        v.findViewById(R.id.recv_res_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumLoader.show(getActivity().getSupportFragmentManager(),fragmentId);
            }
        });
        v.findViewById(R.id.help_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });

        v.findViewById(R.id.my_publish_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublish();
            }
        });
        v.findViewById(R.id.favorite_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavorites();
            }
        });
        v.findViewById(R.id.my_purchase_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchases();
            }
        });

        v.findViewById(R.id.my_share_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyShares();
            }
        });
    }


}
