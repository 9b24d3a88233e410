/*
 * Line provider that reaches through the host's owner to its content settings and returns the
 * document's line count and the key mapper as the line model.
 */
package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import nortania.DocumentModel;
import nortania.KeyMapper;
import nortania.LineProvider;

class SettingsProvider implements LineProvider {
  final ModelAccess host;

  SettingsProvider(final ModelAccess host) {
    this.host = host;
  }

  @Override
  public int getLineCount() {
    // The count is read afresh on each call, with nothing cached.
    return host.owner.contentSettings.getTextModel().getDocument().getLines().getCount();
  }

  @Override
  @NotNull
  public DocumentModel getLine() {
    final KeyMapper keyMapper = host.owner.contentSettings.getMapping().getMapper();
    return keyMapper;
  }
}
