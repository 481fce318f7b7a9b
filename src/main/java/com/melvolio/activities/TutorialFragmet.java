/*
 * Shows one page of a tutorial. The page index arrives in the fragment's arguments under
 * "position" and is read in onCreate. onCreateView then uses it to choose which drawable fills the
 * tutorial image. The left image is hidden on page 0 and the right image on page 11, so the ends
 * of the sequence show only one side.
 */
package com.melvolio.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvolio.contact.R;

public class TutorialFragmet extends Fragment {

    /**
     * Zero-based page index, set once in onCreate and read by onCreateView when the view is built.
     */
    private int position;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been attached before the fragment is created. A missing "position"
        // entry falls back to 0, the first page.
        Bundle args = getArguments();
        position = args.getInt("position", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment's container attaches the returned
        // view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragmet_tutorial, container, false);

        ImageView tut = (ImageView) rootView.findViewById(R.id.imgTutorial);
        ImageView Limg = (ImageView) rootView.findViewById(R.id.imgLeft);
        ImageView Rimg = (ImageView) rootView.findViewById(R.id.imgRight);


        // Page 0 is the first page, so its left image is hidden. Any position outside 0 to 11
        // matches no branch and keeps the layout's default image with both side images visible.
        if(position==0){
            tut.setImageResource(R.drawable.tutorial_one);
            Limg.setVisibility(View.INVISIBLE);
        } else if(position==1){
            tut.setImageResource(R.drawable.tutorial_two);
        } else if(position==2){
            tut.setImageResource(R.drawable.tutorial_three);
        } else if(position==3){
            tut.setImageResource(R.drawable.tutorial_four);
        } else if(position==4){
            tut.setImageResource(R.drawable.tutorial_five);
        }
        else if(position==5){
            tut.setImageResource(R.drawable.tutorial_six);
        }
        else if(position==6){
            tut.setImageResource(R.drawable.tutorial_eight);
        }
        else if(position==7){
            tut.setImageResource(R.drawable.tutorial_nine);
        }
        else if(position==8){
            tut.setImageResource(R.drawable.tutorial_ten);
        }
        else if(position==9){
            tut.setImageResource(R.drawable.tutorial_eleven);
        }
        else if(position==10){
            tut.setImageResource(R.drawable.tutorial_twelve);
        }
        else if(position==11){
            // Page 11 is the last page, so its right image is hidden.
            tut.setImageResource(R.drawable.tutorial_thirteen);
            Rimg.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }
}
