/*
 * Lists the kinds of UI element a translated string can belong to. buildLookup puts each kind's
 * code into the lookup key, right after the window part.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public enum ComponentType
{
  button("btn"),
  cardLabel("cdl"),
  checkbox("chk"),
  dialog("dlg"),
  dialogHeadline("hdl"),
  dialogFutherInformation("fur"),
  dialogTitle("tle"),
  dialogInfo("inf"),
  dialogError("err"),
  dialogWarning("wrn"),
  editor("edt"),  
  hint("hnt"),
  label("lbl"),
  menu("mnu"),
  menuItem("mni"),
  popup("pop"),
  radioButton("rbt"),
  tab("tab"),
  tableColumn("col"),
  toolBar("tbr"),
  toolBarTip("tbt"),
  window("wnd"),
  ;

  /**
   * Every code has three letters, and no two codes are the same.
   */
  final String shortCode;

 ComponentType(final String newShortCode)
  {
    shortCode = newShortCode;
  }
  
  @NotNull
  public String getShortCode()
  {
    return shortCode;
  }
}
