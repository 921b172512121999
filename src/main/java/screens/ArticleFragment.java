package screens;

import com.zalvitro.androidreader.fragments.MainFragment;

/**
 * Fragment for the article view of an edition.
 */
public class ArticleFragment extends MainFragment {
}
