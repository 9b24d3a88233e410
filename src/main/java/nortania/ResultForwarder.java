package nortania;

import org.jetbrains.annotations.NotNull;

class ResultForwarder {
  final @NotNull SftpFolder owner;

  ResultForwarder(@NotNull SftpFolder owner) {
    this.owner = owner;
  }

  public void forward(@NotNull RemotePath item) {
    owner.session.deleteFile(item);
  }
}
