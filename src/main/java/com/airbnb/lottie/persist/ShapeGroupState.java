/*
 * Persisted state of a shape group that holds an ordered list of child content states. Adding a
 * child sets its parent and rejects duplicate ids. loadChildren re-links every child to this group
 * and loads it. save writes this group when it is modified or the save is forced, then saves each
 * child.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.ShapeGroup;
import com.elrirel.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;
import layout.ae.persist.BaseState.ILoadProgress;

public class ShapeGroupState extends ContentState{
    public int baseAnimateState;
    public List<ContentState> contentStates=new ArrayList<>();
    public void addContentState(ContentState contentState){
        contentState.setParent(this);
        // Appends by passing the current size as the index.
        addContentState(contentStates.size(),contentState);
    }
    public void addContentState(int index,ContentState contentState){
        // The parent is set before the duplicate check, so even a rejected child ends up pointing
        // at this group.
        contentState.setParent(this);
        for (ContentState content:contentStates){
            if(content.getId()==contentState.getId()){
                return ;
            }
        }
        // The index is clamped: below 0 inserts at the front, and at or past the size appends;
        // e.g. with 3 children, index 7 lands at position 3.
        if(index<0)
            index=0;
        if(index>=contentStates.size())
            contentStates.add(contentState);
        else{
            contentStates.add(index,contentState);
        }
        setModified(true);
    }

    @Override
    public boolean containState(BaseState state) {
        if(super.containState(state))
            return true;
        if(state instanceof ContentState){
            // Uses ContentState.equals rather than the id, unlike the duplicate check in
            // addContentState.
            return contentStates.contains(state);
        }else
          return false;
    }

    @Override
    public Content createModelByState(ShapeGroup targetLayer) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShapeGroupState)) return false;
        if (!super.equals(o)) return false;

        ShapeGroupState that = (ShapeGroupState) o;

        if (baseAnimateState != that.baseAnimateState) return false;
        return contentStates != null ? contentStates.equals(that.contentStates) : that.contentStates == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + baseAnimateState;
        result = 31 * result + (contentStates != null ? contentStates.hashCode() : 0);
        return result;
    }

    @Override
    public boolean loadChildren(IPersist persist,ILoadProgress progress) {
        super.loadChildren(persist, progress);
        // Each child is re-linked to this group before it loads its own children; the method
        // returns true whatever the loads return.
        for(ContentState contentState:contentStates){
            contentState.setParent(this);
            contentState.loadChildren(persist,progress);
        }
        return true;
    }

    public void removeContentState(ContentState contentState){
        // The parent is cleared even if the child is not in the list; a missing child is only
        // logged.
        contentState.setParent(null);
        if(contentStates.remove(contentState))
            setModified(true);
        else
            AppLog.error("ShapeGroupState","failed to remove conttentstate,id:%d",contentState.getId());
    }

    @Override
    public boolean save(IPersist persist, boolean forceSave) {
        if(this.isModified()||forceSave){
            persist.putValue(this.getId(),this);
            // Clearing the flag stops the next non-forced save from rewriting an unchanged group.
            setModified(false);
        }
        for (ContentState contentState:contentStates){
            contentState.save(persist,forceSave);
        }
        return super.save(persist, forceSave);
    }
}
