/*
 * Maps the settings fragment layout to its generated binding and back: getDataBinder checks the
 * root view's tag before building the binding, getLayoutId turns that tag into the layout id, and
 * convertBrIdToString names a binding variable by its index.
 */
package android.databinding;

import android.view.View;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.databinding.FragmentSaasSettingsBinding;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * A null tag, or a different tag, for this layout throws; any other layout id gives null.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    if(layoutId == R.layout.fragment_saas_settings) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }

      if("layout/fragment_saas_settings_0".equals(tag)) {
        return new FragmentSaasSettingsBinding(bindingComponent, view);
      }

      throw new IllegalArgumentException("The tag for fragment_saas_settings is invalid. Received: " + tag);
    }

    return null;
  }

  /**
   * Layouts with several root views are not mapped, so this always gives null.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    return null;
  }

  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    } else {
      int code = tag.hashCode();
      switch(code) {
      // A tag whose hash matches but whose text differs falls through to default and gives 0.
      case 1408255241:
        if(tag.equals("layout/fragment_saas_settings_0")) {
          return R.layout.fragment_saas_settings;
        }
      default:
        return 0;
      }
    }
  }

  public String convertBrIdToString(int localizedId) {
    // Index 0 gives "_all", 1 gives "viewModel", and anything else, such as -1 or 2, gives null.
    return localizedId >= 0 && localizedId < InnerBrLookup.sKeys.length?InnerBrLookup.sKeys[localizedId]:null;
  }

  private static class InnerBrLookup {
    static String[] sKeys = new String[]{"_all", "viewModel"};

    private InnerBrLookup() {
    }
  }
}
